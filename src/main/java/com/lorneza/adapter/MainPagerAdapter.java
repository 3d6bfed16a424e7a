/*
 * Backs a ViewPager with fragments described by a list of FragmentInfo entries. getItem asks an
 * entry to create its fragment. instantiateItem stores whichever fragment FragmentPagerAdapter
 * hands back, new or reattached, in the entry's fragment field so the live instance can be reached
 * through the list. getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the pager
 * treat every page as changed.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lorneza.activity.MainFrame.FragmentInfo;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<FragmentInfo> mViewList = new ArrayList<FragmentInfo>();
	private Context mContext = null;
	private FragmentManager mFragmentManager =null;

	public MainPagerAdapter(Context context, FragmentManager fm, ArrayList<FragmentInfo> viewList) {
		super(fm);
		mContext = context;
		mFragmentManager = fm;
		// The caller's list is kept by reference, so changes to it alter getCount and need a
		// notifyDataSetChanged.
		mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public Fragment instantiateItem(ViewGroup container, int position) {
		FragmentInfo info = mViewList.get(position);
		// The superclass may return a fragment already held by the FragmentManager instead of
		// calling getItem, so the entry is updated either way.
		Fragment f = (Fragment) super.instantiateItem(container, position);
		info.fragment = f;
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (position < 0 || position <= mViewList.size()) {
			return;
		}
		container.removeView(mViewList.get(position).fragment
				.getView());
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Positions at or beyond the list size, or null entries, yield a null fragment.
		if (null != mViewList && position < mViewList.size()) {
			FragmentInfo fragInfo = mViewList.get(position);
			if (null == fragInfo) {
				return null;
			}
			fragment = fragInfo.createFragment();
		}
		return fragment;
	}


}
