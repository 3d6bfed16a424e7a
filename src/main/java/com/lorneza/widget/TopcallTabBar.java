/*
 * Horizontal tab bar whose items are added one at a time into an inflated container.
 * setTabItemCount must come before addTabItem, since the count both caps how many items can be
 * added and divides the screen width into equal item widths. Each item view keeps a ViewHolder as
 * its tag, and the holder's title view keeps the caller's integer id; setRedPoint, setTabTitle,
 * setCurrentTab and click handling all find items through that id. Clicks are forwarded to the
 * registered listener with the id and the item view.
 */
package com.lorneza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

public class TopcallTabBar extends RelativeLayout{
	private LayoutInflater mInflater = null;
	private RelativeLayout mTabView = null;
	private LinearLayout mLlContainer = null;
	/**
	 * Set by setTabItemCount; it stays 0 until then, which makes addTabItem refuse every item.
	 */
	private int mItemCount = 0;
	/**
	 * May be null, in which case tab clicks are ignored.
	 */
	onTabItemClickListener mListener = null;
	/**
	 * Caches the child views of one tab item so later updates need no repeated findViewById.
	 */
	public class ViewHolder{
		TextView mTvTitle  = null;
		TextView mTvCount = null;
		ImageView mIvUnderLine = null;
		ImageView mIvRedPointImageView = null;
		ImageView mIvfilterBuddy = null;
	}
	/**
	 * 设置各项的总个数 
	 *
	 * @param count
	 */
	public void setTabItemCount(int count){
		// Lowering this after items exist removes none; it only blocks further additions and
		// changes the width given to later ones.
		mItemCount = count;
	}
	/**
	 * 根据id设置对应项的小红点
	 *
	 * @param id
	 * @param count
	 * @param showNumberRedPoint
	 * @param showSmallRedPoint
	 */
	public void setRedPoint(int id, int count, boolean showNumberRedPoint, boolean showSmallRedPoint){
		ProtoLog.log("TopcallTabBar.setRedPoint, id=" + id + ", count=" + count 
	        				+ ", showNumberRedPoint=" + showNumberRedPoint 
	        				+ ", showSmallRedPoint=" + showSmallRedPoint);
		// The loop does not stop at the first match, so items sharing an id are all updated
		// together.
		for(int i=0; i<mLlContainer.getChildCount(); i++){
			View view = mLlContainer.getChildAt(i);
			ViewHolder holder = (ViewHolder) view.getTag();
			if(holder != null){
				int itemId = (Integer) holder.mTvTitle.getTag();
				if(itemId == id){
					ProtoLog.log("TopcallTabBar.setRedPoint, in for, id=" + id + ", count=" + count 
                				+ ", showNumberRedPoint=" + showNumberRedPoint 
                				+ ", showSmallRedPoint=" + showSmallRedPoint);
					// The number badge takes precedence: when showNumberRedPoint is true the small
					// point is hidden and showSmallRedPoint is ignored.
					if(showNumberRedPoint){
						if(count > 0){
							String strCount = null;
							// The shown text is capped, e.g. 150 shows "99+" while 7 shows "7".
							if(count > 99){
								strCount = "99+";
							}else{
								strCount = String.valueOf(count);
							}
							holder.mTvCount.setText(strCount);
							holder.mTvCount.setVisibility(View.VISIBLE);
							holder.mIvRedPointImageView.setVisibility(View.GONE);
							
						}else{
							// A zero or negative count hides both markers.
							holder.mTvCount.setVisibility(View.GONE);
							holder.mIvRedPointImageView.setVisibility(View.GONE);
						}
					}
					else if(showSmallRedPoint){
						holder.mIvRedPointImageView.setVisibility(View.VISIBLE);
						holder.mTvCount.setVisibility(View.GONE);
					}
					else{
						holder.mTvCount.setVisibility(View.GONE);
						holder.mIvRedPointImageView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	/**
	 * 添加新的tab item
	 *
	 * @param id
	 * @param title
	 */
	public void addTabItem(int id, String title){
		// With mItemCount still 0 this returns at once, so the division below never sees zero.
		if(mLlContainer.getChildCount() >= mItemCount){
			ProtoLog.error("TopcallTabBar.addTabItem, item count reach max count. count = " + mItemCount);
			return;
		}
		ViewHolder holder = new ViewHolder();
		RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.view_tab_bar_item, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		DisplayMetrics dm = getResources().getDisplayMetrics();     
		int screenWidth = dm.widthPixels;
		// Each item gets an equal share of the full screen width, e.g. 1080 px over 3 items gives
		// 360 px, whatever the bar's own width is.
		params.width = screenWidth / mItemCount;
		view.setLayoutParams(params);
		holder.mIvUnderLine = (ImageView) view.findViewById(R.id.img_underline);
		holder.mTvCount = (TextView) view.findViewById(R.id.tv_count);
		holder.mIvRedPointImageView = (ImageView) view.findViewById(R.id.img_red_point_big);
		holder.mIvfilterBuddy=(ImageView)view.findViewById(R.id.img_filter_buddy);
		holder.mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		holder.mTvTitle.setText(title);
		// The holder on the item and the id on its title form the lookup key every other method
		// relies on.
		view.setTag(holder);
		holder.mTvTitle.setTag(id);
		mLlContainer.addView(view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabItemClick(v);
			}
		});
	}
	/**
	 * 对应item的点击事件
	 *
	 * @param view
	 */
	private void onTabItemClick(View view){
		ViewHolder holder = (ViewHolder) view.getTag();
		if(holder != null){
			// The unboxing relies on the title tag set by addTabItem.
			int id = (Integer) holder.mTvTitle.getTag();
			if(mListener != null){
				mListener.onTabItemSelected(id, view);
			}
		}
	}
	/**
	 * 根据不同的id 设置不同的title 
	 *
	 * @param id
	 * @param title
	 */
	public void setTabTitle(int id, String title){
		for(int i=0; i<mLlContainer.getChildCount(); i++){
			View view = mLlContainer.getChildAt(i);
			ViewHolder holder = (ViewHolder) view.getTag();
			if(holder != null){
				int itemId = (Integer) holder.mTvTitle.getTag();
				if(itemId == id){
					holder.mTvTitle.setText(title);
				}
			}
		}
	}
	/**
	 * 设置当前选中的id 
	 *
	 * @param id
	 */
	public void setCurrentTab(int id){
		for(int i=0; i<mLlContainer.getChildCount(); i++){
			View view = mLlContainer.getChildAt(i);
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null) {
				int itemId = (Integer) holder.mTvTitle.getTag();
				// 标签ID为1时设置过滤器图标
				if (itemId == 1) {
					holder.mIvfilterBuddy.setVisibility(View.VISIBLE);
					// The filter icon on item 1 is always shown; its colour only tells whether tab
					// 1 is the selected one.
					if(id == 1){
						holder.mIvfilterBuddy.setImageResource(R.drawable.tabbar_filterbuddy_blue);
					}else{
						holder.mIvfilterBuddy.setImageResource(R.drawable.tabbar_filterbuddy_gray);
					}
					// The selected item gets a green title and a visible underline; others get a
					// black title and an INVISIBLE underline, which keeps its space so item
					// heights stay equal.
					if (id == itemId) {
						holder.mTvTitle.setTextColor(getResources().getColor(R.color.text_color_green));
						holder.mIvUnderLine.setVisibility(View.VISIBLE);
					}else{
						holder.mTvTitle.setTextColor(getResources().getColor(R.color.title_black));
						holder.mIvUnderLine.setVisibility(View.INVISIBLE);
					}
				}else{
					if (id == itemId) {
						holder.mTvTitle.setTextColor(getResources().getColor(R.color.text_color_green));
						holder.mIvUnderLine.setVisibility(View.VISIBLE);
					}else{
						holder.mTvTitle.setTextColor(getResources().getColor(R.color.title_black));
						holder.mIvUnderLine.setVisibility(View.INVISIBLE);
					}
				}
			}
		
		}
	}
	/**
	 * tab的点击事件
	 *
	 */
	public interface onTabItemClickListener{
		void onTabItemSelected(int id, View view);
	}
	
	public TopcallTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTabView = (RelativeLayout) mInflater.inflate(R.layout.view_tab_bar, null);
		// The inflated bar becomes this layout's child, and mLlContainer inside it holds the tab
		// items.
		addView(mTabView);
		mLlContainer = (LinearLayout) mTabView.findViewById(R.id.ll_tab_container);
	}
	public void setOnTabItemClickListener(onTabItemClickListener listener){
		this.mListener = listener;
	}
}
