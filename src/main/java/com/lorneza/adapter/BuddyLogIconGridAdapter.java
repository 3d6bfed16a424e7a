/*
 * Feeds the chat screen's icon grid. Each entry is a string key that ImageService turns into a
 * bitmap, and tapping an icon sends that same string as text through BuddyLogActivity.sendText.
 */
package com.lorneza.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.image.ImageService;
import com.syrotix.R;

import java.util.ArrayList;

/**
 * 图标网格的Adapter，显示在聊天窗口中。
 */
public class BuddyLogIconGridAdapter extends BaseAdapter {
	//
	// 成员变量
	//
	/**
	 * 聊天窗口
	 */
	private BuddyLogActivity mActivity = null;
	
	private ArrayList<String> mResources = new ArrayList<String>();

	public BuddyLogIconGridAdapter(BuddyLogActivity context, ArrayList<String> resIds) {
		this.mActivity = context;
		// Copies the caller's list, so later changes to that list do not alter what the grid
		// shows.
		this.mResources = new ArrayList<String> (resIds);
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public Object getItem(int position) {
		return mResources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String resStr=(String)getItem(position);

		// Inflates a new cell on each call instead of reusing convertView; the ViewHolder is only
		// a local holder for this bind.
		convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_grid_anim_icon, null);
		final ViewHolder viewHolder = new ViewHolder();

		viewHolder.mIvAnimIcon = (ImageView)convertView.findViewById(R.id.img_anim_icon);
		final Bitmap bmp = ImageService.getInstance().getIconImage(resStr);

		viewHolder.mIvAnimIcon.setImageBitmap(bmp);
		// The key is stored on the image so the click handler reads it from the clicked view
		// rather than from the position.
		viewHolder.mIvAnimIcon.setTag(resStr);
		
		viewHolder.mIvAnimIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String str = (String)v.getTag();
				onIconClick(str);
			}
		});

		return convertView;
	}

	/**
	 * Does nothing when no activity was supplied.
	 */
	private void onIconClick(String resStr) {
		if (mActivity != null) {
			mActivity.sendText(resStr);
		}
	}

	public class ViewHolder {
		/**
		 * 图标图片.
		 */
		public ImageView mIvAnimIcon = null;
	}
}
