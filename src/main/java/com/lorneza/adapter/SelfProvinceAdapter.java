/*
 * Shows the province names for one region as a list and colours the row that matches the user's
 * address. The constructor splits one `province_list` entry at the full-width comma "，" and reads
 * the user's address from the buddy table. `initAddrItemList` then fills `mItems`. `getView`
 * renders each item, and it uses the matching `city_list` entry to decide whether the arrow
 * appears. `updateItemView` moves the highlight to a given name and asks the list to redraw.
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
import com.syrotix.R;

import java.util.ArrayList;

/**
 * Lists the provinces from one entry of province_list and highlights the row whose name equals the
 * user's stored address.
 */
public class SelfProvinceAdapter extends BaseAdapter{
	private Context mContext = null;
	private String [] mProvince = null;
	private String mCurrentAddr = null;
	private Resources mResources = null;
	
	/**
	 * One entry per split province name, in resource order. Only `initAddrItemList` rebuilds it;
	 * `updateItemView` changes the `selected` flags in place.
	 */
	private ArrayList<AddrListItem> mItems = new ArrayList<AddrListItem>();
	
	/**
	 * Kept in the row view's tag so that recycled rows skip the `findViewById` lookups.
	 */
	public class ViewHolder
	{
		public TextView tvTitle = null;
		public ImageView imageView = null;
	}
	public class AddrListItem
	{
		public String province = null;
		public boolean selected = false;
	}
	
	private String[] allCity=null;
	public SelfProvinceAdapter(Context context, int pos)
	{
		mContext = context;
		mResources = mContext.getResources();
		String []allProvince = mContext.getResources().getStringArray(R.array.province_list);
		// `pos` must be a valid index into `province_list`, or this line throws. Example: an entry
		// "A，B，C" gives three rows.
		mProvince = allProvince[pos].split("，");
		allCity=mContext.getResources().getStringArray(R.array.city_list);
		// Assumes `city_list` runs parallel to `province_list`, so that the same `pos` picks the
		// cities of the same region.
		provinceCityString = allCity[pos];
		// With no buddy record, `mCurrentAddr` stays null, `equals(null)` is false for every name,
		// and no row starts highlighted.
		int uid = ProtoMyInfo.getInstance().getUid();
		if (DBService.getInstance().getBuddyTable().getBuddy(uid) != null)
		{
			mCurrentAddr = DBService.getInstance().getBuddyTable().getBuddy(uid).address;
		}
		initAddrItemList();
	}
	private void initAddrItemList()
	{
		mItems.clear();
		for (int i = 0; i < mProvince.length; i++)
		{
			AddrListItem item = new AddrListItem();
			item.province = mProvince[i];
			// Matching is by exact string, so a row is highlighted only when its whole name equals
			// the address. Duplicate names would all be highlighted.
			if (mProvince[i].equals(mCurrentAddr))
			{
				item.selected = true;
			}
			else
			{
				item.selected = false;
			}
			mItems.add(item);
		}
	}
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public AddrListItem getItem(int position) {
		if(position >= 0 && position < mItems.size())
		{
			return mItems.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	String provinceCityString=null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_self_info_address_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_address);
			holder.imageView=(ImageView) convertView.findViewById(R.id.img_arrow);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The arrow shows when the region's city string has more than one "；" segment. In that
		// case the string needs a segment for each row, because it is indexed by `position`.
		// Example: "X；Y" with two rows shows both arrows. A string with no "；" hides every arrow.
		if(provinceCityString.split("；").length>1&&provinceCityString.split("；")[position].split("，").length>=1){
				holder.imageView.setVisibility(View.VISIBLE);
		}else{
			holder.imageView.setVisibility(View.GONE);
		}
		
		String conutry;
		// `getItem` returns null outside the range; list positions stay below `getCount`, so
		// `item` is set here.
		AddrListItem item = getItem(position);
		conutry = item.province;
		holder.tvTitle.setText(conutry);
		holder.tvTitle.setTag(conutry);		
		// The row position is stored on the arrow so that a click handler on it can recover which
		// row was tapped.
		holder.imageView.setTag(position);
		if (item.selected)
		{
			holder.tvTitle.setTextColor(mResources.getColor(R.color.text_color_green));
		}
		else
		{
			holder.tvTitle.setTextColor(mResources.getColor(R.color.text_color_default));
		}

		convertView.setTag(holder);
		
		return convertView;
	}
	
	/**
	 * `index` is only range-checked; it does not pick the row. Every row whose name equals
	 * `conutry` is marked and all others are cleared. A null `conutry` makes `compareTo` throw.
	 */
	public void updateItemView(int index, String conutry)
	{
		if (index < 0 || index >= mItems.size())
		{
			return;
		}
		
		for (int i = 0; i < mItems.size(); i++)
		{
			AddrListItem item = getItem(i);
			if (item.province.compareTo(conutry) == 0)
			{
				item.selected = true;
			}
			else
			{
				item.selected = false;
			}
		}
		
		// Makes the list call `getView` again, so the new colours are drawn.
		notifyDataSetChanged();
		
	}
}
