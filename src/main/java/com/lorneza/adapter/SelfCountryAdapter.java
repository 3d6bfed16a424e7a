/*
 * Lists the entries of country_list and colours the row whose text equals the address in the
 * user's own buddy record. province_list is read in parallel by index to decide whether a row
 * shows its arrow. Selection flags live in AddrListItem and are moved by updateItemView.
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
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

import java.util.ArrayList;

public class SelfCountryAdapter extends BaseAdapter
{
	private Context mContext = null;
	private String[] mCountry = null;
	private String mCurrentAddr = null;
	private Resources mResources = null;
	/**
	 * Indexed by the same position as mCountry, so getView needs the two arrays to line up and be
	 * at least as long.
	 */
	private String[] allProvince = null;
	private ArrayList<AddrListItem> mItems = new ArrayList<AddrListItem>();

	public SelfCountryAdapter(Context context)
	{
		mContext = context;
		mResources = mContext.getResources();
		mCountry = mContext.getResources().getStringArray(R.array.country_list);
		allProvince = mContext.getResources()
				.getStringArray(R.array.province_list);

		// Same lookup as the city list: the own uid's buddy record supplies the address to
		// highlight.
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo info = DBService.getInstance().getBuddyTable().getBuddy(uid);
		// The buddy record for the own uid may not be stored yet; then nothing is selected.
		if (info != null)
			mCurrentAddr = info.address;

		this.initAddrItemList();
	}

	private void initAddrItemList()
	{
		mItems.clear();
		for (int i = 0; i < mCountry.length; i++)
		{
			AddrListItem item = new AddrListItem();
			item.conutry = mCountry[i];
			// Exact match against the stored address; a null address selects nothing.
			if ((mCurrentAddr != null) && mCurrentAddr.compareTo(mCountry[i]) == 0)
				item.selected = true;
			else
				item.selected = false;
			mItems.add(item);
		}
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public AddrListItem getItem(int position)
	{
		if (position >= 0 && position < mItems.size())
			return mItems.get(position);
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_self_info_address_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_address);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_arrow);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		AddrListItem item = this.getItem(position);
		String conutry = item.conutry;
		holder.tvTitle.setText(conutry);

		// The arrow appears only when the matching province_list entry splits into more than one
		// part on the full-width comma. X gives one part and hides the arrow; X，Y gives two parts
		// and shows it.
		String[] province = allProvince[position].split("，");
		if (province.length <= 1)
			holder.imageView.setVisibility(View.GONE);
		else
			holder.imageView.setVisibility(View.VISIBLE);

		if (item.selected)
				holder.tvTitle.setTextColor(mResources.getColor(R.color.text_color_green));
		else
			holder.tvTitle.setTextColor(mResources.getColor(R.color.text_color_default));

		// The position is stored as a tag on the arrow so it can be read back from the view.
		holder.imageView.setTag(position);
		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * position is only range-checked. The new selection is found by text: every row equal to
	 * country is marked and all others are cleared before the list is redrawn.
	 */
	public void updateItemView(int position, String country)
	{
		if (position >= 0 && position < mItems.size())
		{
			for (int i = 0; i < mItems.size(); i++)
			{
				AddrListItem item = this.getItem(i);
				if (item.conutry.compareTo(country) == 0)
					item.selected = true;
				else
					item.selected = false;
			}

			this.notifyDataSetChanged();
		}
	}

	public class ViewHolder
	{
		public TextView tvTitle = null;
		public ImageView imageView = null;
	}

	public class AddrListItem
	{
		public String conutry = null;
		public boolean selected = false;
	}
}
