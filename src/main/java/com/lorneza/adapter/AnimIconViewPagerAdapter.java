/*
 * Pages a caller-built list of views through a ViewPager, adding and removing the same view
 * objects rather than inflating any.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AnimIconViewPagerAdapter extends PagerAdapter {

	ArrayList<View> mPages = new ArrayList<View>();
	Context mContext = null;
	
	public AnimIconViewPagerAdapter(Context context){
		mContext = context;
	}
	
	/**
	 * Copies the given views into the adapter's own list, replacing earlier ones; the pager is not
	 * notified here.
	 */
	public void setPages(ArrayList<View> pages){
		mPages.clear();
		mPages.addAll(pages);
	}
	
	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Positions outside the current list, which can occur after setPages shrinks it, are
		// ignored.
		if(position>=0 && position<mPages.size()){
			container.removeView(mPages.get(position));
		}		
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(mPages.get(position));
		return (mPages.get(position));
	}
}
