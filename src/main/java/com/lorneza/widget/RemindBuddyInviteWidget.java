/*
 * Holds a list of buddy-invite rows inside a LinearLayout, adding one row from the invite-item
 * layout per addBuddy() call, plus an ignore-all button. Each row's uid is stored as the tag of
 * its portrait, ignore and accept images. One shared click path reads the uid back from the tapped
 * view and forwards it with an item id to the OnInviteItemClickListener. Row image and text come
 * from the image service, DisplayHelper and the buddy-new database table, the same sources
 * RemindBuddyInviteItem uses. clear() removes the rows and getCount() reports how many children
 * the list holds.
 */
package com.lorneza.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

public class RemindBuddyInviteWidget extends RelativeLayout {
	/**
	 * Ids sent to the listener; these differ from RemindBuddyInviteItem's ids for the same images.
	 */
	public static final int ITEM_ID_IGNORE_ALL = 1;
	public static final int ITEM_ID_IGNORE = 2;
	public static final int ITEM_ID_ACCEPT = 3;
	public static final int ITEM_ID_PORTRAIT = 4;
	
	/**
	 * Keeps a row's child views; stored as the row's tag once addBuddy has wired them.
	 */
	public class ViewHolder{
		ImageView mIvPortrait;
		TextView mTvTitle;
		TextView mTvSubtitle;
		ImageView mIvIgnore;
		ImageView mIvAccept;
	}
	
	public interface OnInviteItemClickListener{
		public void onClick(int id, int uid, View view);
	}
	
	private TextView mTvIgnoreAll = null;
	private LinearLayout mLlRelayout = null;
	private OnInviteItemClickListener mListener = null;
	private Context mContext = null;
	private RemindBuddyInviteItem mLastItem = null;
	
	public RemindBuddyInviteWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View.inflate(context, R.layout.view_remind_invite_widget, this);
		mTvIgnoreAll = (TextView) findViewById(R.id.tv_ignore_all);
		mTvIgnoreAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignore-all is not tied to a row, so it passes uid 0.
				if(mListener != null)
					mListener.onClick(ITEM_ID_IGNORE_ALL, 0, v);
			}
		});
		mLlRelayout = (LinearLayout) findViewById(R.id.ll_buddies);
	}
	
	public void addBuddy(final int uid){
		ProtoLog.log("RemindFragment.RemindBuddyInviteWidget.addBuddy, uid = " + uid);
		
		// Inflated without a parent so the row can be set up before addView appends it to the
		// list.
		View view = View.inflate(mContext, R.layout.view_remind_invite_item, null);
		ViewHolder vh = new ViewHolder();
		vh.mIvPortrait = (ImageView) view.findViewById(R.id.img_portrait);
		// The tag lets the handler recover this row's uid; taps on a row added with uid 0 are not
		// forwarded.
		vh.mIvPortrait.setTag(uid);
		vh.mIvPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int uid = (int)(v.getTag());
				if(uid != 0)
					onInviteItemClick(ITEM_ID_PORTRAIT, uid, v);
			}
		});
		vh.mTvTitle = (TextView) view.findViewById(R.id.tv_nick);
		vh.mTvSubtitle = (TextView) view.findViewById(R.id.tv_subtitle);
		vh.mIvIgnore = (ImageView) view.findViewById(R.id.img_ignore);
		vh.mIvIgnore.setTag(uid);
		vh.mIvIgnore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int uid = (int)(v.getTag());
				if(uid != 0)
					onInviteItemClick(ITEM_ID_IGNORE, uid, v);
			}
		});
		vh.mIvAccept = (ImageView) view.findViewById(R.id.img_action);
		vh.mIvAccept.setTag(uid);
		vh.mIvAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int uid = (int)(v.getTag());
				if(uid != 0)
					onInviteItemClick(ITEM_ID_ACCEPT, uid, v);
			}
		});
		view.setTag(vh);
		// Rows are appended in call order; adding the same uid twice creates two rows.
		mLlRelayout.addView(view);
		
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(uid, true);
		if(bmp != null)
			vh.mIvPortrait.setImageBitmap(bmp);
		else
			vh.mIvPortrait.setImageDrawable(getResources().getDrawable(R.drawable.portrait_default));
		vh.mTvTitle.setText(DisplayHelper.preferToRemark(mContext, uid));
		
		String sourceStr = "";
		Resources resources = mContext.getResources();
		// If the table has no entry the subtitle keeps the layout's text; an unknown source code
		// sets it to an empty string.
		ProtoInviteInfo info = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
		if(info != null){
			switch (info.source) {
			case 1:
				sourceStr = resources.getString(R.string.str_add_by_contact);
				break;
			case 2:
				sourceStr = resources.getString(R.string.str_add_by_mobile);
				break;
			case 4:
				sourceStr = resources.getString(R.string.str_add_by_nfc);
				break;
			case 3:
				sourceStr = resources.getString(R.string.str_add_by_passport);
				break;
			case 5:
				sourceStr = resources.getString(R.string.str_add_by_endecode);
				break;
			case 6:
				sourceStr = resources.getString(R.string.str_add_by_other);
				break;
			case 7:
				sourceStr = resources.getString(R.string.str_add_by_crowd);
				break;
			case 8:
				sourceStr = resources.getString(R.string.str_add_by_cityuser);
				break;
			case 9:
				sourceStr = resources.getString(R.string.str_add_by_group);
				break;
			default:
				break;
			}
			vh.mTvSubtitle.setText(sourceStr);
		}
	}
	
	public void clear(){
		ProtoLog.log("RemindFragment.RemindBuddyInviteWidget.clear.");
		mLlRelayout.removeAllViews();
	}

	public int getCount(){
		// Counts the list's child views, so it drops to zero after clear().
		return mLlRelayout.getChildCount();
	}
	
	private void onInviteItemClick(int item_id, int uid, View v){
		// An id of 0 is never forwarded to the listener.
		if(item_id == 0)
			return;
		if(mListener != null)
			mListener.onClick(item_id, uid, v);
	}
	
	public void setOnItemClickListener(OnInviteItemClickListener listener){
		mListener = listener;
	}
}
