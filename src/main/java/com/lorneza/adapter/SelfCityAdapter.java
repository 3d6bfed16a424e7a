/*
 * Builds the city list for one province from the city_list string array. It colours the row whose
 * name equals the address in the user's own buddy record. The selection is held in AddrListItem
 * flags, set once in the constructor and moved by updateItemView, which then redraws the list.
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

/**
 * Lists the cities of one province and highlights the one equal to the user's stored address.
 */
public class SelfCityAdapter extends BaseAdapter
{
	private Context mContext = null;
	private String[] mCity = null;
    private String[] allCity = null;
    private String mCurrentAddr = null;
    private Resources mResources = null;
    private ArrayList<AddrListItem> mItems = new ArrayList<AddrListItem>();
    
    /**
     * position picks an entry of city_list, which is split on the full-width semicolon into
     * groups. city picks one group, which is split on the full-width comma into names. For the
     * entry A，B；C，D with city 1, the list is C and D. Indices outside these arrays throw.
     */
    public SelfCityAdapter(Context context, int position, int city)
    {
    	mContext = context;
        mResources = mContext.getResources();
        allCity = mContext.getResources().getStringArray(R.array.city_list);
        String allProvince = allCity[position];

        String[] provinces = allProvince.split("；");
        mCity = provinces[city].split("，");
        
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
    	for(int i = 0; i < mCity.length; i ++)
    	{
    		AddrListItem item = new AddrListItem();
    		item.city = mCity[i];
    		// compareTo of zero is an exact string match; with no stored address, no row is
    		// selected.
    		if(mCurrentAddr != null && mCurrentAddr.compareTo(mCity[i]) == 0)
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
		if(position >= 0 && position < mItems.size())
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
		
		if(convertView == null)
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
		String conutry = item.city;
		holder.tvTitle.setText(conutry);
		// The city name and the position are stored as tags so they can be read back from the
		// row's views.
		holder.tvTitle.setTag(conutry);
		holder.imageView.setVisibility(View.GONE);
		holder.imageView.setTag(position);
		
		if(item.selected)
			holder.tvTitle.setTextColor(mResources.getColor(R.color.text_color_green));
		else
			holder.tvTitle.setTextColor(mResources.getColor(R.color.text_color_default));
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	/**
	 * position is only range-checked. The selection moves by name: every row whose city equals
	 * country is marked and all others are cleared.
	 */
	public void updateItemView(int position, String country)
	{
		if(position >= 0 && position < mItems.size())
		{
			for(int i = 0; i < mItems.size(); i ++)
			{
				AddrListItem item = this.getItem(i);
				if(item.city.compareTo(country) == 0)
					item.selected = true;
				else
					item.selected = false;
			}
			
			this.notifyDataSetChanged();
		}
	}
	
	public class ViewHolder {
		public TextView tvTitle = null;
		public ImageView imageView = null;
	}
	
	public class AddrListItem {
		public String city = null;
		public boolean selected = false;
	}
}
