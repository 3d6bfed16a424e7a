/*
 * Builds one AddrListItem per country string at construction, marking as selected each entry equal
 * to the stored address, and keeps that list as the adapter's data. getView shows the country
 * text, green when selected and in the default color otherwise. updateItemView moves the selection
 * to a given name and redraws.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoMyInfo;
import com.syrotix.R;

import java.util.ArrayList;

/**
 * Lists the countries from R.array.country_list and highlights the one equal to the address field
 * of the user's own buddy record.
 */
public class SelfAddressAdapter extends BaseAdapter
{
	private Context mContext = null;
	private String[] mCountry = null;
	private String mCurrentAddr = null;
	private Resources mResources = null;
	
	/**
	 * Filled only by initAddrItemList; the selection later changes in place through
	 * updateItemView.
	 */
	private ArrayList<AddrListItem> mItems = new ArrayList<AddrListItem>();
	
	public class AddrListItem
	{
		public String conutry = null;
		public boolean selected = false;
	}
	
	public class ViewHolder
	{
		public TextView tvTitle = null;
	}
	
	public SelfAddressAdapter(Context context)
	{
		mContext = context;
		
		mResources = mContext.getResources();
		mCountry = mContext.getResources().getStringArray(R.array.country_list);
		
		int uid = ProtoMyInfo.getInstance().getUid();
		// A missing own buddy record or a null address leaves every entry unselected.
		if (DBService.getInstance().getBuddyTable().getBuddy(uid) != null)
		{
			mCurrentAddr = DBService.getInstance().getBuddyTable().getBuddy(uid).address;
		}
		
		initAddrItemList();
	}
	
	private void initAddrItemList()
	{
		mItems.clear();
		
		for(int i=0; i<mCountry.length; i++)
		{
			AddrListItem addrItem = new AddrListItem();
			addrItem.conutry = mCountry[i];
			
			// equals returns false for a null address, so no entry is selected then.
			if(mCountry[i].equals(mCurrentAddr))
			{
				addrItem.selected = true;
			}
			else
			{
				addrItem.selected = false;
			}
			mItems.add(addrItem);
		}
	}
	
	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public AddrListItem getItem(int pos)
	{
		if(pos >= 0 && pos < mItems.size())
		{
			return mItems.get(pos);
		}
		
		// Out-of-range positions give null.
		return null;
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_self_info_address_item, null);
			
			holder = new ViewHolder();
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_address);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		AddrListItem item = getItem(pos);
		String country = item.conutry;
		holder.tvTitle.setText(country);
		// The country string is also stored as the text view's tag.
		holder.tvTitle.setTag(country);
		
		if(item.selected)
		{
			holder.tvTitle.setTextColor(mResources.getColor(R.color.text_color_green));
		}
		else
		{
			holder.tvTitle.setTextColor(mResources.getColor(R.color.text_color_default));
		}
		
		return convertView;
	}	
	
	public void updateItemView(int pos, String name)
	{
		// pos only gates the call by range; the selection is chosen by name. Each entry whose
		// country equals name becomes selected and all others are cleared, so a name matching none
		// clears the selection. name must not be null, as compareTo would throw.
		if(pos >= 0 && pos < mItems.size())
		{
			for(int i=0; i<mItems.size(); i++)
			{
				AddrListItem item = getItem(i);
				if(item.conutry.compareTo(name) == 0)
				{
					item.selected = true;
				}
				else
				{
					item.selected = false;
				}
			}
			
			// Redraws the list so the new colors show.
			this.notifyDataSetChanged();
		}
	}	
}
