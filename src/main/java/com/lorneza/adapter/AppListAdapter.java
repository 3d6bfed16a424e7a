/*
 * Lists the entries of an AppListModel as rows showing each ProtoAppInfo's name and description.
 * Inflated rows are reused through a holder stored in each row's tag.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.model.AppListModel;
import com.lorneza.protobase.ProtoAppInfo;
import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

public class AppListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private AppListModel mModel;
	
	public AppListAdapter(Context context, AppListModel model){
		mContext = context;
		mModel = model;
		
		mContext.getResources();
	}
	
	@Override
	public int getCount() {
		return mModel.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null, which getView treats as a missing item.
		if(position<0 || position>=mModel.size())
			return null;
		
		return mModel.getListItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProtoAppInfo info = (ProtoAppInfo)getItem(position);
		if(info==null){
			ProtoLog.error("GameListAdapter.getView, info==null.");
			// With no item, the given convertView is returned unchanged, even when it is null.
			return convertView;
		}
		
		GameItemView chatView = null;
		// A new row is inflated and its child views are cached in a GameItemView tag. A recycled
		// row reuses that tag, and only on that path is the title view tagged with the current
		// item.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_app_item, null);

			chatView = new GameItemView();
			chatView.mImgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
			chatView.mTvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			chatView.mTvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			chatView.mBtnAction = (ImageView) convertView.findViewById(R.id.iv_action);
			
			convertView.setTag(chatView);
		}else{
			chatView = (GameItemView) convertView.getTag();
			chatView.mTvTitle.setTag(info);
		}
		
		// Name and description are rewritten on every call, so a recycled row never keeps an
		// earlier item's text.
		chatView.mTvTitle.setText(info.name);
		chatView.mTvDesc.setText(info.desc);
		
		return convertView;
	}

	@Override
	public boolean isEmpty() {
		return mModel.isEmpty();
	}

	@Override
	public boolean isEnabled(int position){
		return true;
	}
	
	private class GameItemView{
		public ImageView mImgPortrait = null;
		public TextView mTvTitle = null;
		public TextView mTvDesc = null;
		public ImageView mBtnAction = null;
	}
}
