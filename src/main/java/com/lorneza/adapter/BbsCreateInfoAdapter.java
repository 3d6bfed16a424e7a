/*
 * Drives a four-row form for creating a post's group: name, tag, address and intro, each row
 * showing a key label, a value text and an arrow. The caller stores values through the setters,
 * and getView reads them back. An empty value shows a gray hint; a set value shows in black. Row
 * order lives in a static list that initItems rebuilds, and each row's type is looked up by its
 * position.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class BbsCreateInfoAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares one list; each constructor call clears and refills it.
	 */
	private static List<Integer> mContentsType = new ArrayList<Integer>();
	/**
	 * The four row ids equal their positions because initItems adds them in this order, so
	 * getItemType(2) returns ITEM_ADDR.
	 */
	public static final int ITEM_NAME		= 0;
	public static final int ITEM_TAG		= 1;
	public static final int ITEM_ADDR		= 2;
	public static final int ITEM_INTRO		= 3;
	private final int ITEM_TYPE_TEXT		= 1;
	private final int ITEM_TYPE_BTN			= 2;
	
	private Context mContext = null;
	private Resources mResources = null;
	
	/**
	 * Values entered by the caller; a null or empty value shows the row's hint instead.
	 */
	private String mName					= null;
	private String mTag						= null;
	private String mAddr					= null;
	private String mIntro					= null;

	public BbsCreateInfoAdapter(Context context){
		mContext = context;
		mResources = mContext.getResources();
		initItems();
	}
	
	public void setName(String val)	 { mName = val; 	}
	public String getName()			 { return mName;	}
	
	public void setTag(String val)	 { mTag = val;		}
	public String getTag()	 		 { return mTag;		}
	
	public void setAddr(String val)	 { mAddr = val;		}
	public String getAddr()	 		 { return mAddr;	}
	
	public void setIntro(String val) { mIntro = val;	}
	public String getIntro()	 	 { return mIntro;	}
	
	public void initItems() {
		mContentsType.clear();
		
		mContentsType.add(ITEM_NAME);
		mContentsType.add(ITEM_TAG);
		mContentsType.add(ITEM_ADDR);
		mContentsType.add(ITEM_INTRO);

	}	
	
	/**
	 * There is no bounds check, so positions outside 0..3 throw from the list.
	 */
	public int getItemType(int position){
		return mContentsType.get(position);
	}
	
	@Override
	public int getCount() {
		return mContentsType.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows have no backing item; callers read the values through the getters.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		return getGroupInfoItemView(position, convertView);
	}
	
	private View getGroupInfoItemView(int position, View convertView){
		// Positions past the row list return convertView untouched.
		if(position < mContentsType.size()){
			int contentType = mContentsType.get(position);
			
			// Only a null convertView is inflated. Reuse works because every row uses the same
			// layout and the same TextViewHolder.
			if(convertView == null){
				convertView = getNormalView(position, convertView);
			}
			
			if(convertView == null){
				ProtoLog.error("SelfInfoAdapter.getView, returned convertView is null.");
				return null;
			}

			Resources resources = mContext.getResources();
			TextViewHolder item = (TextViewHolder)convertView.getTag();
			
			// Starts empty, so an unset address shows a blank value with no hint.
			String val = "";
			
			switch(contentType){
			case ITEM_NAME:{
				item.mKey.setText(resources.getString(R.string.str_group_name));
				
				val = resources.getString(R.string.str_set_group_name);
				item.mValue.setTextColor(resources.getColor(R.color.text_color_gray_hint));
				if(mName!=null && !mName.isEmpty()){
					val = mName;
					item.mValue.setTextColor(resources.getColor(R.color.text_color_black));
				}
				item.mValue.setText(val);
				item.mIvGoto.setVisibility(View.VISIBLE);
			}
			break;
			case ITEM_INTRO:{
				item.mKey.setText(resources.getString(R.string.str_bbs_intro));
				
				val = resources.getString(R.string.str_set_group_intro);
				item.mValue.setTextColor(resources.getColor(R.color.text_color_gray_hint));
				if(mIntro!=null && !mIntro.isEmpty()){
					val = mIntro;
					item.mValue.setTextColor(resources.getColor(R.color.text_color_black));
				}			
				item.mValue.setText(val);		
				item.mIvGoto.setVisibility(View.VISIBLE);
			}
			break;	
			case ITEM_TAG:{
				item.mKey.setText(resources.getString(R.string.str_group_tag));
				
				val = resources.getString(R.string.str_set_group_tag);
				item.mValue.setTextColor(resources.getColor(R.color.text_color_gray_hint));
				if(mTag!=null && !mTag.isEmpty()){
					val = mTag;
					item.mValue.setTextColor(resources.getColor(R.color.text_color_black));
				}			
				item.mValue.setText(val);
				item.mIvGoto.setVisibility(View.VISIBLE);
			}
			break;
			case ITEM_ADDR:{
				item.mKey.setText(resources.getString(R.string.str_address));
				
				// Unlike the other rows, the address row has no hint, no color change and no
				// arrow.
				if(mAddr!=null && !mAddr.isEmpty()){
					val = mAddr;
				}			
				item.mValue.setText(val);
				item.mIvGoto.setVisibility(View.GONE);
			}
			break;			
			default:
				break;
			}
		}
		
		return convertView;
	}
	
	private View getNormalView(int position, View convertView){
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_bbs_create_item, null);
		
		TextViewHolder viewHolder = new TextViewHolder();
		// mType is set to the text kind for every row built here.
		viewHolder.mType = ITEM_TYPE_TEXT;
		viewHolder.mKey = (TextView) convertView.findViewById(R.id.tv_key);
		viewHolder.mValue = (TextView) convertView.findViewById(R.id.tv_value);
		viewHolder.mIvGoto = (ImageView)convertView.findViewById(R.id.img_goto);
		
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	// the address row is display-only
	@Override
	public boolean isEnabled(int position){
		int contentType = mContentsType.get(position);
		return contentType != ITEM_ADDR;
	}
	
	/**
	 * Cached child views of one row, stored in that row's tag.
	 */
	public class TextViewHolder{
		public int mType = 0;
		public TextView mKey = null;
		public TextView mValue = null;
		public ImageView mIvGoto = null;
	}		
}
