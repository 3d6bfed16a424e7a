/*
 * Adapts a PartyListModel of ProtoGInfo groups into view_party_item rows showing portrait, name,
 * member count and a silent-notify icon. getView inflates a row once, keeps its subviews in a
 * GroupItemView holder in the view's tag, and rebinds every field on each call. The count and icon
 * are chained right of the title with RelativeLayout rules, and the title's width is capped by
 * DisplayHelper.calculateTitleWidth. The fallback portrait is whatever drawable the layout gives
 * the portrait view when it is inflated.
 */
package com.lorneza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.image.ImageService;
import com.lorneza.model.PartyListModel;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.GroupHelper;
import com.syrotix.R;

public class PartyListAdapter extends BaseAdapter {

	private PartyListModel mModel = null;
	private Context mContext = null;
	/**
	 * Localized suffix, loaded once and appended to each member count.
	 */
	private String mNumPrefix = null;

	public PartyListAdapter(Context context, PartyListModel model) {
		mContext = context;
		mModel = model;
		mNumPrefix = mContext.getResources().getString(
				R.string.str_group_people);
	}

	@Override
	public int getCount() {
		return mModel.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the model yield null, so getView logs and returns the passed view.
		return (position >= 0 && position < mModel.size()) ? mModel
				.getListItem(position) : null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup vg) {
		ProtoGInfo info = (ProtoGInfo) getItem(position);
		if (info == null) {
			ProtoLog.error("GroupAdapter.getView, info==null.");
			return v;
		}
		GroupItemView chatView;
		if (null == v) {
			v = LayoutInflater.from(mContext).inflate(R.layout.view_party_item,
					null);

			chatView = new GroupItemView();

			chatView.mImgPortrait = (ImageView) v
					.findViewById(R.id.img_group_portrait);
			// Saves the layout's initial portrait drawable in the portrait's own tag. Later binds
			// without a group image restore it, so a recycled row never shows a previous group's
			// picture.
			chatView.mImgPortrait.setTag(chatView.mImgPortrait.getDrawable());
			chatView.mTvTitle = (TextView) v.findViewById(R.id.tv_name);
			chatView.mTvCount = (TextView) v.findViewById(R.id.tv_count);
			chatView.mImgNotify = (ImageView) v.findViewById(R.id.img_notify);

			v.setTag(chatView);
		} else {
			chatView = (GroupItemView) v.getTag();
			chatView.mTvTitle.setTag(info);
		}

		String countStr = null;
		// A null member list hides the count and leaves countStr null for the width calculation;
		// five members give "(5", then the suffix, then ")".
		if (null == info.ulist) {
			chatView.mTvCount.setVisibility(View.GONE);
		} else {
			countStr = "("
					+ Integer.toString(info.ulist.length)
					+ mNumPrefix
					+ ")";
			chatView.mTvCount.setVisibility(View.VISIBLE);
			chatView.mTvCount.setText(countStr);

			// The count sits right of the title, vertically centred, with a 5dp margin, and these
			// params are rebuilt on each bind.
			RelativeLayout.LayoutParams nickParms = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			nickParms.addRule(RelativeLayout.CENTER_VERTICAL);
			nickParms.addRule(RelativeLayout.RIGHT_OF, R.id.tv_name);
			nickParms.leftMargin = (int) mContext.getResources().getDimension(
					R.dimen.margin_5dp);
			chatView.mTvCount.setLayoutParams(nickParms);
		}

		// Fresh title params carry only vertical centring, which resets any layout left by an
		// earlier bind.
		RelativeLayout.LayoutParams nickParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nickParms.addRule(RelativeLayout.CENTER_VERTICAL);

		String nickStr = info.name;
		// A null or empty name is replaced with one generated from the member uids.
		if (null == nickStr || nickStr.length() == 0) {
			nickStr = GroupHelper.generateGroupName(info.ulist);
		}
		// 是否静默通知
		if (info.isSilentNotify()) {
			// The silent icon is placed right of the count with a 2dp margin and is otherwise
			// hidden.
			RelativeLayout.LayoutParams silentParms = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			silentParms.addRule(RelativeLayout.CENTER_VERTICAL);
			silentParms.addRule(RelativeLayout.RIGHT_OF, R.id.tv_count);
			silentParms.leftMargin = (int) mContext.getResources()
					.getDimension(R.dimen.margin_2dp);
			chatView.mImgNotify.setVisibility(View.VISIBLE);
			chatView.mImgNotify.setLayoutParams(silentParms);
		} else {
			chatView.mImgNotify.setVisibility(View.GONE);
		}

		// 群名字显示
		int maxWidth = DisplayHelper.calculateTitleWidth(
				mContext,
				nickStr,
				(int) mContext.getResources().getDimension(R.dimen.width_260dp),
				countStr,
				(int) mContext.getResources().getDimension(
						R.dimen.text_size_14),
				R.drawable.call_log_slient_notify);
		// The cap comes from the name, the 260dp row width, the count text, the 14 text size and
		// the silent icon, and is set before the text.
		chatView.mTvTitle.setMaxWidth(maxWidth);

		chatView.mTvTitle.setLayoutParams(nickParms);
		chatView.mTvTitle.setText(nickStr);

		// A cached group image wins; otherwise the drawable saved at inflation is put back.
		Bitmap image = ImageService.getInstance().getGroupImage(info.gid);
		if (image != null)
			chatView.mImgPortrait.setImageBitmap(image);
		else
			chatView.mImgPortrait.setImageDrawable((Drawable) chatView.mImgPortrait.getTag());
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return mModel.isEmpty();
	}

}
