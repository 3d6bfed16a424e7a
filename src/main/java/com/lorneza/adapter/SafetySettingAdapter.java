/*
 * Builds the account-safety settings list for the signed-in user. The constructor loads the user's
 * own record from the buddy table, or makes a placeholder holding just the uid and asks
 * LoginService to query it, then picks the row layout: three rows normally, five with a title and
 * a change-password row when a passport is set. getView reuses a view only when its SafetyItem tag
 * has the needed kind, then binds text from mInfo by row type. isEnabled keeps spacer, title and
 * filled passport rows from being clicked.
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

import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

public class SafetySettingAdapter extends BaseAdapter
{
	private Context mContext       = null;
	private ProtoUInfo mInfo       = null;
	
	public final static int ITEM_PASSPORT   = 0;
	public final static int ITEM_MOBILE     = 1;
	public final static int ITEM_EMPTY      = 2;
	public final static int ITEM_PASSWORD   = 3;
	public final static int ITEM_TITLE      = 4;


	
	
	/**
	 * Same value as ITEM_PASSWORD; it marks holders of the shared key/value layout used by
	 * passport, mobile and password rows, which is why ITEM_PASSWORD has no case label of its own
	 * in getView.
	 */
	public final static int ITEM_TYPE_NORMAL  = 3;
	
	
	/**
	 * Row codes by position; this default layout is replaced in the constructor when a passport is
	 * present.
	 */
	public int[] mContentType   = {ITEM_PASSPORT, ITEM_MOBILE, ITEM_EMPTY};
	
	
	public SafetySettingAdapter(Context context)
	{
		mContext = context;
		mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
		if(null == mInfo)
		{
			mInfo = new ProtoUInfo();

			mInfo.uid = ProtoMyInfo.getInstance().getUid();

			// The placeholder's other fields stay at their defaults until setMyInfo supplies the
			// queried record.
			LoginService.getInstance().queryUInfo(mInfo.uid, false, true);
		}

		// Only the passport decides the five-row layout, and the choice is made once here.
		if(null != mInfo.passport && mInfo.passport.length() > 0){
			mContentType = new int[] {ITEM_PASSPORT, ITEM_MOBILE, ITEM_TITLE, 
					ITEM_PASSWORD, ITEM_EMPTY};
		}
	}
	
	public void setMyInfo(ProtoUInfo info)
	{
		// Records of other users are ignored. Replacing mInfo neither rebuilds mContentType nor
		// notifies the list.
		if(info.uid == ProtoMyInfo.getInstance().getUid())
		{
			mInfo = info;
		}
	}
	
	public int getItemType(int pos)
	{
		return mContentType[pos];
	}
	
	@Override
	public int getCount()
	{
		return mContentType.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	// disable点击事件
	@Override
	public boolean isEnabled(int position)
	{
		// Example: with a passport set, the five rows are enabled as false, true, false, true,
		// false; without one, the passport row stays enabled so it can be tapped.
		if(getItemType(position) == ITEM_EMPTY || getItemType(position) == ITEM_TITLE ||
				(getItemType(position) == ITEM_PASSPORT && mInfo != null && mInfo.passport != null && !mInfo.passport.isEmpty())){
			return false;
		}
		else{
			return true;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(position <  mContentType.length){
			int type = mContentType[position];
			// With no getViewTypeCount override the list may hand back any earlier row, so the
			// holder's kind is compared with what this row needs: empty and title rows need their
			// own kind, every other row needs ITEM_TYPE_NORMAL. Example: a recycled title view
			// offered for the mobile row has kind 4, not 3, and is replaced.
			if(convertView == null || ((SafetyItem)convertView.getTag()).type !=
					((type == ITEM_EMPTY || type == ITEM_TITLE) ? type : ITEM_TYPE_NORMAL)){
				switch(type){
				case ITEM_PASSPORT:
				// ITEM_TYPE_NORMAL equals ITEM_PASSWORD, so this label routes the password row.
				case ITEM_TYPE_NORMAL:
				case ITEM_MOBILE:
					convertView = getNormalView(position, convertView);
					break;
				case ITEM_EMPTY:
					convertView = getEmptyView(position, convertView);
					break;
				case ITEM_TITLE:
					convertView = getTitleView(position, convertView);
					break;
				}
			}

			Resources res = mContext.getResources();
			SafetyItem item = (SafetyItem)convertView.getTag();
			// Empty rows match neither case and are returned as inflated.
			switch(item.type){
			case ITEM_TITLE:
				item.key.setText(res.getString(R.string.str_safe));
				break;
			case ITEM_TYPE_NORMAL:
				String key = "";
				String value = "";
				switch(type){
				case ITEM_PASSPORT:
					key = res.getString(R.string.str_account);
					if(mInfo.passport == null || 
					mInfo.passport.isEmpty())
					{
						value = mContext.getResources().getString(R.string.str_passport_null);
					}
					else
					{
						value = mInfo.passport;
					}
					// Only the passport row shows its separator; mobile and password rows hide it.
					item.separator.setVisibility(View.VISIBLE);
					break;
				case ITEM_MOBILE:
					key = res.getString(R.string.str_mobile);
					if(mInfo.mobile == null || 
					mInfo.mobile.isEmpty())
					{
						value = mContext.getResources().getString(R.string.str_bind_null);
					}
					else
					{
						value = mInfo.mobile;
					}
					item.separator.setVisibility(View.GONE);
					break;
				// The password row has no value, so its value text is set to the empty string.
				case ITEM_PASSWORD:
					key = res.getString(R.string.str_change_password);
					item.separator.setVisibility(View.GONE);
					break;
				}
				item.key.setText(key);
				item.value.setText(value);
				break;
			}
		}

		return convertView;
	}
	
	/**
	 * Tag for every row view; type records which layout was inflated, and key, value and separator
	 * stay null where the layout has no such view.
	 */
	public class SafetyItem{
		public int type       = 0;
		public TextView key   = null;
		public TextView value = null;
		public ImageView separator = null;
	}
	
	private View getNormalView(int position, View convertView){
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_safety_setting_item, null);
		SafetyItem item = new SafetyItem();
		
		item.key = (TextView)convertView.findViewById(R.id.tv_key);
		item.value = (TextView)convertView.findViewById(R.id.tv_value);
		item.separator = (ImageView)convertView.findViewById(R.id.img_separator);
		item.type = ITEM_TYPE_NORMAL;
		
		convertView.setTag(item);
		return convertView;
	}
	
	private View getEmptyView(int position, View convertView){
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_self_info_empty_item, null);
		SafetyItem item = new SafetyItem();

		item.type = ITEM_EMPTY;

		convertView.setTag(item);
		return convertView;
	}
	
	private View getTitleView(int position, View convertView){
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_safety_setting_title_item, null);
		SafetyItem item = new SafetyItem();

		item.key = (TextView)convertView.findViewById(R.id.tv_account_title);
		item.type = ITEM_TITLE;

		convertView.setTag(item);
		return convertView;
	}
}
