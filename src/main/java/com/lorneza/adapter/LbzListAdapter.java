/*
 * Binds an LbzListModel of ProtoLbzInfo entries into view_lbz_item rows that show name, menu,
 * address and status. getView inflates a row only when no view is recycled and caches its subviews
 * in an LbzItemView holder stored in the view's tag. The four text fields are then rewritten on
 * every bind, so recycled rows never keep stale text.
 */
package com.lorneza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.model.LbzListModel;
import com.lorneza.protobase.ProtoLbzInfo;
import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

public class LbzListAdapter extends BaseAdapter {
	public class LbzItemView {
		public TextView mTvName = null;
		public TextView mTvMenu = null;
		public TextView mTvAddr = null;
		public TextView mTvStatus = null;
		public ImageView mIvAction = null;
	}

	private LbzListModel mModel = null;
	private Context mContext = null;

	public LbzListAdapter(Context context, LbzListModel model) {
		mContext = context;
		mModel = model;
	}

	@Override
	public int getCount() {
		return mModel.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the model yield null instead of reaching the model.
		return (position >= 0 && position < mModel.size()) ? mModel.getItem(position) : null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup vg) {
		ProtoLbzInfo info = (ProtoLbzInfo) getItem(position);
		// A null entry is logged and the passed view is returned as is, which may be null.
		if (info == null) {
			ProtoLog.error("LbzListAdapter.getView, info==null.");
			return v;
		}
		LbzItemView chatView;
		if (null == v) {
			v = LayoutInflater.from(mContext).inflate(R.layout.view_lbz_item, null);
			chatView = new LbzItemView();
			chatView.mTvName = (TextView) v.findViewById(R.id.tv_name);
			chatView.mTvMenu = (TextView) v.findViewById(R.id.tv_menu);
			chatView.mTvAddr = (TextView) v.findViewById(R.id.tv_addr);
			chatView.mTvStatus = (TextView) v.findViewById(R.id.tv_status);
			chatView.mIvAction = (ImageView) v.findViewById(R.id.iv_action);

			v.setTag(chatView);
		} else {
			chatView = (LbzItemView) v.getTag();
			chatView.mTvName.setTag(info);
		}

		chatView.mTvName.setText(info.name);
		chatView.mTvMenu.setText(info.menu);
		chatView.mTvAddr.setText(info.addr);
		// The status is converted to a string because setText with an int would be read as a
		// resource id.
		chatView.mTvStatus.setText(String.valueOf(info.status));
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Reports empty straight from the model's size.
		return mModel.size() == 0;
	}

}
