/*
 * Adapts OutLogListModel rows into two kinds of list view: a plain spacer for the null item and an
 * inflated row for every other type. For log rows, getView picks the name and portrait by row kind
 * (group, bulletin or buddy), then fills in the icons, time, last message and unread badge. A
 * Handler task refreshes mCountDownUids from the model and redraws the list once a minute between
 * startCountDownTimer and stopCountDownTimer. mIsCalling, set from outside, decides the spacer's
 * height.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.model.OutLogListModel;
import com.lorneza.model.OutLogListModel.OutLogListItem;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.TimeHelper;
import com.syrotix.R;

import java.util.ArrayList;

/**
 * The message list: one row per buddy or group log, with portrait, name, time, last message and
 * unread count. A buddy whose next calendar is under 30 minutes away shows a red name and the
 * calendar icon, re-checked every minute while the countdown runs. The null item is the row kept
 * free under the call status bar; it has height only while a call is going on.
 */
public class OutLogListAdapter extends BaseAdapter {
	/**
	 * One minute in milliseconds between countdown refreshes.
	 */
	private static final int COUNT_DOWN_INTERVAL = 60 * 1000;
	private static final int VIEW_TYPE_LOG = 0;
	private static final int VIEW_TYPE_NULL = 1;

	private Context mContext = null;
	private OutLogListModel mModel = null;
	private boolean mIsCalling = false;
	private ArrayList<Integer> mCountDownUids = new ArrayList<Integer>();
	/**
	 * Created on the constructing thread's looper, so the countdown task and its
	 * notifyDataSetChanged run on that thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable mCountDownTask = new Runnable() {
		@Override
		public void run() {
			mCountDownUids = mModel.getCountDownUidList();
			notifyDataSetChanged();
			// Reschedules itself, so a single post keeps the refresh going until
			// stopCountDownTimer removes it.
			mHandler.postDelayed(this, COUNT_DOWN_INTERVAL);
		}
	};

	public OutLogListAdapter(Context context, OutLogListModel model) {
		mContext = context;
		mModel = model;
	}

	public void startCountDownTimer() {
		// Removing first keeps repeated starts from stacking several self-rescheduling tasks; the
		// first refresh runs at once rather than a minute later.
		mHandler.removeCallbacks(mCountDownTask);
		mHandler.post(mCountDownTask);
	}

	public void stopCountDownTimer() {
		mHandler.removeCallbacks(mCountDownTask);
	}

	public void setIsCalling(boolean isCalling) {
		// Only stored; the spacer height changes the next time rows are bound.
		mIsCalling = isCalling;
	}

	@Override
	public int getCount() {
		return mModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mModel.getListItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the list from handing a plain spacer View to a log row, whose getTag
		// would then not be a CallListItemView.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		OutLogListItem item = mModel.getListItem(position);
		return item != null && item.type == OutLogListModel.ITEM_TYPE_NULL ? VIEW_TYPE_NULL : VIEW_TYPE_LOG;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OutLogListItem item = mModel.getListItem(position);
		if (getItemViewType(position) == VIEW_TYPE_NULL) {
			if (convertView == null) {
				convertView = new View(mContext);
			}
			// While no call is going on the spacer is 1 pixel high, not 0; during a call it takes
			// margin_54dp.
			int height = mIsCalling ? (int) mContext.getResources().getDimension(R.dimen.margin_54dp) : 1;
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			return convertView;
		}

		CallListItemView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_out_log_item, null);
			holder = new CallListItemView();
			holder.ivPortait = (ImageView) convertView.findViewById(R.id.img_out_log_portrait);
			holder.ivCalendar = (ImageView) convertView.findViewById(R.id.img_out_log_calendar);
			holder.ivCall = (ImageView) convertView.findViewById(R.id.img_out_log_call);
			holder.ivPublicGroupFlag = (ImageView) convertView.findViewById(R.id.img_out_log_pub_group);
			holder.tvNick = (TextView) convertView.findViewById(R.id.tv_out_log_nick);
			holder.tvTimestamp = (TextView) convertView.findViewById(R.id.tv_out_log_time);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_out_log_num);
			holder.ivSilentNotify = (ImageView) convertView.findViewById(R.id.img_out_log_silent);
			holder.ivLastLog = (ImageView) convertView.findViewById(R.id.img_out_log_last);
			holder.tvLastLog = (TextView) convertView.findViewById(R.id.tv_out_log_last);
			convertView.setTag(holder);
		} else {
			holder = (CallListItemView) convertView.getTag();
		}
		holder.type = item.type;
		// OutLogFragment reads the row's item from here, and a group row's gid from tvNick.
		holder.ivCall.setTag(item);
		// Non-group rows clear the tag so a recycled view does not keep an earlier row's gid.
		holder.tvNick.setTag(isGroupItem(item) ? Long.valueOf(item.gid) : null);

		String name = item.name;
		ProtoGInfo ginfo = null;
		if (isGroupItem(item)) {
			ginfo = DBService.getInstance().getGroupTable().getGroup(item.gid);
			String gname = DisplayHelper.perferToGroupName(item.gid);
			// A non-empty group name from DisplayHelper replaces the item's name; otherwise
			// item.name stays.
			if (gname != null && !gname.isEmpty()) {
				name = gname;
			}
			// Public groups take the gid-keyed small image and other groups the group image; each
			// falls back to its own default drawable.
			Bitmap bmp = ginfo != null && ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC ? ImageService.getInstance().getSmallImage(item.gid)
					: ImageService.getInstance().getGroupImage(item.gid);
			if (bmp != null) {
				holder.ivPortait.setImageBitmap(bmp);
			} else {
				holder.ivPortait.setImageResource(ginfo != null && ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC
						? R.drawable.public_group_portrait_default : R.drawable.group_portrait_default);
			}
		} else if (item.type == OutLogListModel.ITEM_TYPE_BULLETIN) {
			name = mContext.getString(R.string.str_bulletin);
			holder.ivPortait.setImageResource(R.drawable.app_logo);
		} else {
			// For buddy rows a non-empty remark wins over item.name, and the portrait is the round
			// small image, or portrait_default if none is available.
			String remark = DisplayHelper.preferToRemark(mContext, item.uid);
			if (remark != null && !remark.isEmpty()) {
				name = remark;
			}
			Bitmap bmp = ImageService.getInstance().getSmallCicleImage(item.uid, true);
			if (bmp != null) {
				holder.ivPortait.setImageBitmap(bmp);
			} else {
				holder.ivPortait.setImageResource(R.drawable.portrait_default);
			}
		}
		holder.tvNick.setText(name);

		// Only buddy rows can show the reminder. ginfo stays null for non-group rows, so the
		// public-group and silent icons below are hidden there.
		boolean remind = !isGroupItem(item) && mCountDownUids.contains(item.uid);
		holder.ivCalendar.setVisibility(remind ? View.VISIBLE : View.GONE);
		holder.tvNick.setTextColor(mContext.getResources().getColor(remind
				? R.color.selector_call_list_title_red : R.color.selector_call_list_title_normal));
		holder.ivPublicGroupFlag.setVisibility(ginfo != null && ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC ? View.VISIBLE : View.GONE);
		holder.ivSilentNotify.setVisibility(ginfo != null && ginfo.isSilentNotify() ? View.VISIBLE : View.GONE);

		holder.tvTimestamp.setText(TimeHelper.getDisplayTime(mContext, item.latestTs));
		holder.tvLastLog.setText(item.msg);
		// Call rows show the missed icon when callStatus is 2 and the call icon otherwise;
		// voice-mail rows show the play icon; all other types hide the icon.
		if (item.type == OutLogListModel.ITEM_TYPE_CALL_LOG || item.type == OutLogListModel.ITEM_TYPE_GCALL_LOG) {
			holder.ivLastLog.setVisibility(View.VISIBLE);
			holder.ivLastLog.setImageResource(item.callStatus == 2 ? R.drawable.icon_call_missed : R.drawable.icon_call);
		} else if (item.type == OutLogListModel.ITEM_TYPE_VOICE_MAIL || item.type == OutLogListModel.ITEM_TYPE_GROUP_VMAIL) {
			holder.ivLastLog.setVisibility(View.VISIBLE);
			holder.ivLastLog.setImageResource(R.drawable.play_voicemail);
		} else {
			holder.ivLastLog.setVisibility(View.GONE);
		}
		if (item.unreadCnt > 0) {
			holder.tvNum.setVisibility(View.VISIBLE);
			// Counts above 99 are capped for display, so 150 shows as 99+ and 7 as 7; zero or less
			// hides the badge.
			holder.tvNum.setText(item.unreadCnt > 99 ? "99+" : String.valueOf(item.unreadCnt));
		} else {
			holder.tvNum.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Group rows are the group call, group voice mail, member change and group message types.
	 */
	private boolean isGroupItem(OutLogListItem item) {
		return item.type == OutLogListModel.ITEM_TYPE_GCALL_LOG || item.type == OutLogListModel.ITEM_TYPE_GROUP_VMAIL
				|| item.type == OutLogListModel.ITEM_TYPE_GROUP_MEBMER || item.type == OutLogListModel.ITEM_TYPE_GRP_PIC
				|| item.type == OutLogListModel.ITEM_TYPE_GRP_TXT;
	}
}
