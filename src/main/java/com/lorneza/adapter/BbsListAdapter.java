/*
 * Supplies a list view with one row per entry of a BbsListModel. Ordinary entries become group
 * rows showing portrait, name, member count with tags, intro, and a badge when the current user
 * belongs to the group. An entry whose mType is Integer.MAX_VALUE becomes a row showing either a
 * more button or a loading indicator. Each row keeps its view holder in the view tag, and the
 * holder's mType tells the two row kinds apart, so a recycled view is reused only for the same
 * kind and otherwise inflated afresh. Portrait and more clicks are passed back to the owning
 * BbsCenterActivity.
 */
package com.lorneza.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.activity.BbsCenterActivity;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.model.BbsListModel;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.GroupHelper;
import com.syrotix.R;

public class BbsListAdapter extends BaseAdapter{
	
	private BbsCenterActivity mActivity = null;
	private BbsListModel mModel = null;		
	private String mNumPrefix = null;
	/**
	 * Decides what the more row shows. It is read only inside getMoreView, so a change appears
	 * when that row is next bound.
	 */
	private boolean mIsLoading = false;
	
	/**
	 * Common base for both holders; mType copies the entry type last bound to the view, and
	 * Integer.MAX_VALUE marks a more row.
	 */
	public class BaseViewHolder{
		public int mType = 0;
	}
		
	public class BtnMoreViewHolder extends BaseViewHolder{
		public RelativeLayout mRlMore = null;
		public RelativeLayout mRlLoading = null;		
	}
	
	public class GroupViewHolder extends BaseViewHolder{
		public ImageView mIvPortrait = null; 
		public TextView  mTvName = null;
		public TextView  mTvTag = null;
		public TextView  mTvIntro = null;		
		public ImageView mIvSelfTag = null;
	}

	public BbsListAdapter(BbsCenterActivity context, BbsListModel model) {
		super();
		
		mActivity = context;
		mModel = model;
		
		mNumPrefix = mActivity.getResources().getString(R.string.str_group_people); 
	}
	
	public void setLoading(boolean val){
		mIsLoading = val;
	}
	
	public boolean getLoading(){
		return mIsLoading;
	}

	@Override
	public int getCount() {
		// Counts every model entry, the more entry included, since the more row is an item of the
		// model rather than an extra position.
		return mModel.size();
	}

	@Override
	public Object getItem(int index) {		
		return (index >= 0 && index < mModel.size()) ? mModel.getListItem2(index) : null;						
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		BbsListModel.ProtoGInfoExt infoExt = (BbsListModel.ProtoGInfoExt)getItem(position);
		// an item of type Integer.MAX_VALUE is the "more" button row
		View view = (infoExt.mType == Integer.MAX_VALUE) ? getMoreView(position, convertView, parent) :
			getGroupView(position, convertView, parent);
		
		return view;
	}
	
	@Override
	public boolean isEmpty(){
		return mModel.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	private View getGroupView(int position, View convertView, ViewGroup parent){
		GroupViewHolder holder = null;
		BbsListModel.ProtoGInfoExt infoExt = (BbsListModel.ProtoGInfoExt)getItem(position);	
		
		// Guard for a more entry reaching this method; the view is handed back unchanged.
		if(infoExt.mType == Integer.MAX_VALUE)
			return convertView;
		
		ProtoGInfo info = infoExt.mGInfo;
		
		if(info == null){
			ProtoLog.error("BbsListAdapter.getView, info==null.");
			return convertView;
		}
		else if((info.ulist == null) || (info.ulist.length == 0)){
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(info.gid);
			if(ginfo != null)
				info = ginfo; 
		}
		
		if(convertView != null){
			// Any recycled view was tagged with a holder by this adapter, so the cast to the base
			// type holds; a holder typed Integer.MAX_VALUE belongs to a more row and is not reused
			// here.
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if(baseHolder.mType != Integer.MAX_VALUE)
				holder = (GroupViewHolder)convertView.getTag();
		}
				
		if((convertView == null) || (holder == null)){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_fun_fragment_list_item, null);
			holder = new GroupViewHolder();
			holder.mIvPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
			// The listener is attached once per inflated view and reads the group from the
			// portrait's tag, which every bind overwrites below, so a recycled row reports the
			// group it currently shows.
			holder.mIvPortrait.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ProtoGInfo tmpGinfo = (ProtoGInfo)v.getTag();
					onPortraitClick(tmpGinfo);		
				}
			});
			holder.mTvName = (TextView)convertView.findViewById(R.id.tv_group_name);
			holder.mTvTag = (TextView)convertView.findViewById(R.id.tv_group_tag);
			holder.mTvIntro = (TextView)convertView.findViewById(R.id.tv_group_intro);
			holder.mIvSelfTag = (ImageView)convertView.findViewById(R.id.img_my_group);			
		}	
		
		Bitmap bmp = null;
		if(info != null){
			long gid = info.gid;
			ImageService.getInstance().getGPortraitName(gid);			
			bmp = ImageService.getInstance().getSmallImage(gid);
		}
		
		// A recycled bitmap can no longer be drawn, so it falls back to the default portrait just
		// like a missing one.
		if((bmp != null) && (! bmp.isRecycled())){
			holder.mIvPortrait.setImageBitmap(bmp);
		}
		else {
			holder.mIvPortrait.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.public_group_portrait_default));
		}
		holder.mIvPortrait.setTag(info);
				
		if(GroupHelper.isGroupMember(info.ulist, ProtoMyInfo.getInstance().getUid(), info.relation)){
			holder.mIvSelfTag.setVisibility(View.VISIBLE);
		}
		else{
			holder.mIvSelfTag.setVisibility(View.GONE);
		}
		
		String name = ((info.name != null) && (! info.name.isEmpty())) ? info.name : DisplayHelper.perferToGroupName(info.gid);	
		holder.mTvName.setText(name);		
		
		// The member list length wins over memberCnt when present: with a three-entry ulist and
		// memberCnt 10 the label starts with 3, followed by the people string, four spaces and the
		// tags.
		int num = info.memberCnt;
		if((info.ulist != null) && (info.ulist.length > 0)){
			num = info.ulist.length; 
		}				
		String tag = num + mActivity.getResources().getString(R.string.str_people) + "    "  + info.tags;
		holder.mTvTag.setText(tag);
		holder.mTvIntro.setText(info.intro);
		// Recording the type lets a later getGroupView or getMoreView decide whether this view can
		// be recycled.
		holder.mType = infoExt.mType;
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	private View getMoreView(int position, View convertView, ViewGroup parent){
		BtnMoreViewHolder holder = null;
		BbsListModel.ProtoGInfoExt infoExt = (BbsListModel.ProtoGInfoExt)getItem(position);
		// Mirror of the guard in getGroupView, here for a non-more entry.
		if(infoExt.mType != Integer.MAX_VALUE)
			return convertView;
				
		if(convertView != null){
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			// Only a view last bound as a more row is reused; a group row view is dropped in
			// favour of a fresh more layout.
			if(baseHolder.mType == Integer.MAX_VALUE)
				holder = (BtnMoreViewHolder)convertView.getTag();
		}
		
		if((convertView == null) || (holder == null)){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_bbs_more_item, null);	
			holder = new BtnMoreViewHolder();
			holder.mRlMore = (RelativeLayout)convertView.findViewById(R.id.rl_more);
			holder.mRlLoading = (RelativeLayout)convertView.findViewById(R.id.rl_loading);
			holder.mRlMore.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mActivity.onBtnMore();
				}
			});			
		}
		
		// Loading and more are mutually exclusive: while loading, the button is GONE, so onBtnMore
		// cannot be triggered again from this row.
		if(mIsLoading){
			holder.mRlMore.setVisibility(View.GONE);
			holder.mRlLoading.setVisibility(View.VISIBLE);
		}
		else{
			holder.mRlMore.setVisibility(View.VISIBLE);
			holder.mRlLoading.setVisibility(View.GONE);
		}
		
		holder.mType = infoExt.mType;
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	private void onPortraitClick(ProtoGInfo ginfo){
		mActivity.onPortraitClick(ginfo);
	}
	
}
