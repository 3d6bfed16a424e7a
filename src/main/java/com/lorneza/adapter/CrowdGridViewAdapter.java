/*
 * Supplies the twelve cells of a numeric keypad grid: digits 1 to 9, a blank cell, 0 and a
 * backspace key. Two parallel public arrays define the cells, with contentType giving each cell's
 * kind and num its label, so they must keep the same length and order. Every cell uses one layout,
 * and the kind decides whether its text or its backspace image is shown.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotix.R;

public class CrowdGridViewAdapter extends BaseAdapter {
	class ViewHolder {
		public TextView tvNum;
		public ImageView imgBack;
		
		public ViewHolder() {
			tvNum = null;
			imgBack = null;
		}
	}
	
	public static final int ITEM_TYPE_NUM = 0;
	public static final int ITEM_TYPE_NULL = 1;
	public static final int ITEM_TYPE_BACK = 2;
	  
	private Context mContext = null;
	/**
	 * Cell kinds by position; its length is the cell count. Position 9 is the blank cell and
	 * position 11 is backspace.
	 */
	public int[] contentType = { ITEM_TYPE_NUM,ITEM_TYPE_NUM,ITEM_TYPE_NUM,
							ITEM_TYPE_NUM,ITEM_TYPE_NUM,ITEM_TYPE_NUM,
							ITEM_TYPE_NUM,ITEM_TYPE_NUM,ITEM_TYPE_NUM,
							ITEM_TYPE_NULL,ITEM_TYPE_NUM,ITEM_TYPE_BACK};
	/**
	 * Labels matched to contentType position by position; getItem returns these strings, so the
	 * blank cell gives an empty string and backspace gives the word backspace.
	 */
	public String[] num={"1","2","3","4","5","6","7","8","9","","0","backspace"};
	
	public CrowdGridViewAdapter(Context owner) {
		super();
		this.mContext = owner;
	}

	@Override
	public int getCount() {
		return contentType.length;
	}

	@Override
	public Object getItem(int position) {
		return num[position];
	}
	
	@Override
	public int getItemViewType(int position) {
		return contentType[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;

		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_crowd_keyboard_item, null);
			mViewHolder.imgBack = (ImageView) convertView.findViewById(R.id.img_back);
			mViewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Digit cells show their label, the blank cell hides both views, and backspace shows only
		// its image.
		switch (contentType[position]) {
			case ITEM_TYPE_NUM:
				mViewHolder.tvNum.setText(num[position]);
				
				mViewHolder.tvNum.setVisibility(View.VISIBLE);
				mViewHolder.imgBack.setVisibility(View.GONE);
				
				break;
				
			case ITEM_TYPE_NULL:
				mViewHolder.tvNum.setVisibility(View.GONE);
				mViewHolder.imgBack.setVisibility(View.GONE);
				
				break;
				
			case ITEM_TYPE_BACK:
		        mViewHolder.tvNum.setVisibility(View.GONE);
		        mViewHolder.imgBack.setVisibility(View.VISIBLE);
		        
		        break;
		        
			default:
				break;
		}
		
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean result = true;
		
		switch (contentType[position]) {
			case ITEM_TYPE_NULL:
				result = false;
				
				break;
				
			default:
				break;
		}
		
		return result;
	}
}
