/*
 * Backs the add-buddy-by-city list. Each ProtoUInfo held in mBuddies becomes a row with portrait,
 * nickname, status line, address and a sex and age box. When setShowMoreUser is on, one extra
 * position past the last buddy shows a more button or a loading indicator. The activity fills the
 * list through addBuddy, addBuddies, deleteBuddy and clearBuddy, and sets the city string used as
 * a fallback address. getView routes a position to the more row exactly when getItem returns null
 * for it, and holders kept in view tags carry a TYPE_CITY_USER or TYPE_BOTTOM_MORE mType that
 * decides whether a recycled view can be reused.
 */
package com.lorneza.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.activity.BuddyAddCityActivity;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

import java.util.ArrayList;

public class BuddyAddCityAdapter extends BaseAdapter{
	
	private BuddyAddCityActivity mContext = null;
	private ArrayList<ProtoUInfo> mBuddies = new ArrayList<ProtoUInfo>();
	/**
	 * Adds one position to getCount; that position has no buddy, so getMoreView renders it.
	 */
	private boolean mShowMoreUser = false;
	private String mCity = null;
	private boolean mIsLoading = false;

	public static final int BUDDY_STATUS_UNKNOWN		= 0;
	public static final int BUDDY_STATUS_INVITEDOUT		= 1;

	/**
	 * Row kinds stored in a holder's mType when it is bound and compared when a view is recycled.
	 */
	public static final int TYPE_BOTTOM_MORE = 1;
	public static final int TYPE_CITY_USER = 2;
	
	public class BaseViewHolder{
		public int mType = 0;
	}
	
	public class BtnMoreViewHolder extends BaseViewHolder{
		public RelativeLayout mRlMore = null;
		public RelativeLayout mRlLoading = null;		
	}
	
	public class CityUserViewHolder extends BaseViewHolder{
		public ImageView mPortrait = null;
		public TextView mTxtNick = null;
		public TextView mTvStatus = null;
		public ImageView mImgSex = null;
		public TextView mTvAge = null;
		/**
		 * Holds the user last bound to the row.
		 */
		public ProtoUInfo status = null;
		public RelativeLayout mRlSex = null;
		public TextView mTvAddr = null;
		/**
		 * Padding of the sex box as inflated, in left, top, right, bottom order, kept so each bind
		 * can restore it.
		 */
		public int[] mSexPadding = null;
	}
	
	public BuddyAddCityAdapter(BuddyAddCityActivity context){
		mContext = context;
	}
	
	public void setShowMoreUser(boolean showMore){
		mShowMoreUser = showMore;
	}
	
	public boolean getShowMoreUser(){
		return mShowMoreUser;
	}

	public void addBuddy(ProtoUInfo uinfo){
		mBuddies.add(uinfo);
	}
	
	/**
	 * Appends in order without checking duplicates; a null or empty list changes nothing.
	 */
	public void addBuddies(ArrayList<ProtoUInfo> uinfos){
		if((uinfos == null) || (uinfos.size() == 0))
			return;
		
		for(int i = 0; i < uinfos.size(); i++){
			addBuddy(uinfos.get(i));
		}
	}
	
	/**
	 * Out-of-range positions, the more row position included, are ignored.
	 */
	public void deleteBuddy(int pos){
		if((pos >= 0) && (pos < mBuddies.size())){
			mBuddies.remove(pos);
		}
	}
	
	public void clearBuddy(){
		mBuddies.clear();
	}
	
	@Override
	public int getCount() {
		// Example: with 5 buddies and the more row shown, the count is 6, and position 5 finds no
		// buddy in getItem.
		return mShowMoreUser ? mBuddies.size() + 1 : mBuddies.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns null for the more position and for any other index outside the buddy list, which
		// getView relies on to pick the row kind.
		return (index >= 0 && index < mBuddies.size()) ? mBuddies.get(index) : null; 
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	public void setLoading(boolean loading){
		mIsLoading = loading;
	}
	
	public boolean getLoading(){
		return mIsLoading;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ProtoUInfo info = (ProtoUInfo)getItem(position);
		// positions past the buddy list show the "more" row
		View view = (info == null) ? getMoreView(position, convertView, parent) :
			getCityUserView(position, convertView, parent);
		
		return view;
	}
	
	private View getCityUserView(int position, View convertView, ViewGroup parent){
		ProtoUInfo info = (ProtoUInfo)getItem(position);
				
		// Not reached through getView, which sends null items to getMoreView; the view is returned
		// untouched.
		if(info == null){
			ProtoLog.error("BuddyAddCityAdapter.getView, info==null.");
		}
		else{
			CityUserViewHolder viewHolder = null;			
			if(convertView != null){
				BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
				// Every view this adapter returns carries a holder tag, so the base cast holds;
				// only a city user holder is reused.
				if(baseHolder.mType == TYPE_CITY_USER)
					viewHolder = (CityUserViewHolder)convertView.getTag(); 
			}
			
			if(convertView == null || viewHolder == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_add_city_item, null);
				viewHolder = new CityUserViewHolder();
				viewHolder.mPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
				viewHolder.mTxtNick = (TextView)convertView.findViewById(R.id.tv_nick);
				viewHolder.mTvStatus = (TextView)convertView.findViewById(R.id.tv_status);
				viewHolder.mImgSex = (ImageView)convertView.findViewById(R.id.img_sex);
				viewHolder.mTvAge = (TextView)convertView.findViewById(R.id.tv_age);
				viewHolder.mRlSex = (RelativeLayout)convertView.findViewById(R.id.rl_sex);
				viewHolder.mTvAddr = (TextView)convertView.findViewById(R.id.tv_addr);
				viewHolder.mSexPadding = new int[]{viewHolder.mRlSex.getPaddingLeft(), viewHolder.mRlSex.getPaddingTop(),
					viewHolder.mRlSex.getPaddingRight(), viewHolder.mRlSex.getPaddingBottom()};
				viewHolder.status = info;
				convertView.setTag(viewHolder);
			}
			
			// The uid is set on the portrait on every bind, so a recycled row holds the current
			// user.
			viewHolder.mPortrait.setTag(Integer.valueOf(info.uid));
			
			// Visibility is reset before the sex branch because a recycled row may have hidden the
			// box or icon for a previous user.
			viewHolder.mRlSex.setVisibility(View.VISIBLE);
			viewHolder.mImgSex.setVisibility(View.VISIBLE);
			// The sex box padding, cleared for unknown sex with a known age, goes back to its
			// inflated values.
			viewHolder.mRlSex.setPadding(viewHolder.mSexPadding[0], viewHolder.mSexPadding[1],
				viewHolder.mSexPadding[2], viewHolder.mSexPadding[3]);
			
			Resources resources = mContext.getResources();
			Bitmap bmp = ImageService.getInstance().getSmallCicleImage(info.uid, true);
			if(bmp != null){
				viewHolder.mPortrait.setImageBitmap(bmp);
			}
			else{
				viewHolder.mPortrait.setImageDrawable(resources.getDrawable(R.drawable.portrait_default));
			}
			// Nickname falls back to passport, then to empty text.
			viewHolder.mTxtNick.setText((info.nick!=null) ? info.nick : ((info.passport!=null) ? info.passport : ""));
						
			if((info.status != null) && (info.status.length() > 0))
			{
				viewHolder.mTvStatus.setText(info.status);
			}
			else
			{
				viewHolder.mTvStatus.setText(R.string.str_city_default_status);
			}
			
			// Address falls back to the adapter's city when the user has none; with neither, the
			// text view is not set on this bind.
			if((info.address != null) && (info.address.length() > 0))
			{
				viewHolder.mTvAddr.setText(info.address);
			}
			else if((mCity != null) && (mCity.length() > 0))
			{
				viewHolder.mTvAddr.setText(mCity);
			}
						
			// An age of 0 hides the age label and, for a user of neither gender, also decides how
			// the sex box looks below.
			if(info.age != 0){
				viewHolder.mTvAge.setVisibility(View.VISIBLE);
				viewHolder.mTvAge.setText(Integer.toString(info.age));
			}
			else
				viewHolder.mTvAge.setVisibility(View.GONE);

			if(info.sex == ProtoConst.Gender.GENDER_MALE){
				viewHolder.mImgSex.setImageResource(R.drawable.city_user_uinfo_male);
				viewHolder.mRlSex.setBackgroundColor(mContext.getResources().getColor(R.color.sex_male_background));
			}
			else if(info.sex == ProtoConst.Gender.GENDER_FEMALE){
				viewHolder.mImgSex.setImageResource(R.drawable.city_user_uinfo_female);
				viewHolder.mRlSex.setBackgroundColor(mContext.getResources().getColor(R.color.sex_female_background));
			}
			else{
				// Neither gender: with no age the box is INVISIBLE and keeps its space; with an
				// age it shows only the age, on the male background color with zero padding.
				viewHolder.mImgSex.setVisibility(View.GONE);
				if(info.age == 0)
					viewHolder.mRlSex.setVisibility(View.INVISIBLE);
				else
				{
					viewHolder.mRlSex.setPadding(0,0,0,0);
					viewHolder.mRlSex.setBackgroundColor(mContext.getResources().getColor(R.color.sex_male_background));
				}
			}
						
			// Stamping the type and the current user after binding lets the next recycle check
			// match this row.
			viewHolder.mType = TYPE_CITY_USER;
			viewHolder.status = info;
			convertView.setTag(viewHolder);
		}
		
		return convertView;
	}
	
	private View getMoreView(int position, View convertView, ViewGroup parent){
		ProtoUInfo info = (ProtoUInfo)getItem(position);
		
		if(info == null){
			BtnMoreViewHolder holder = null;
			
			if(convertView != null){
				BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
				if(baseHolder.mType == TYPE_BOTTOM_MORE)
					holder = (BtnMoreViewHolder)convertView.getTag();
			}
			
			if((convertView == null) || (holder == null)){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_bbs_more_item, null);	
				holder = new BtnMoreViewHolder();
				holder.mRlMore = (RelativeLayout)convertView.findViewById(R.id.rl_more);
				holder.mRlLoading = (RelativeLayout)convertView.findViewById(R.id.rl_loading);
			}
			
			// The choice follows mIsLoading at bind time, so a change to it shows only once this
			// row is bound again.
			if(mIsLoading){
				holder.mRlMore.setVisibility(View.GONE);
				holder.mRlLoading.setVisibility(View.VISIBLE);
			}
			else{
				holder.mRlMore.setVisibility(View.VISIBLE);
				holder.mRlLoading.setVisibility(View.GONE);
			}
			
			holder.mType = TYPE_BOTTOM_MORE;			
			convertView.setTag(holder);
		}
		
		return convertView;
	}

	@Override
	public boolean isEmpty(){
		// Counts buddies only: with no buddies but the more row on, getCount is 1 while isEmpty is
		// true.
		return mBuddies.isEmpty();
	}
	
	@Override
	public boolean isEnabled(int index){
		return true;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}
}
