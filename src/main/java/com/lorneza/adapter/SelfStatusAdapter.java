/*
 * Lists the statuses from the `act_list` string array and marks the one equal to the user's
 * current status. The constructor reads that status from the user's buddy-table record, and
 * `initActItemList` builds one `ActListItem` per entry with a `selected` flag. `getView` colours
 * the selected row and shows its tick. `updateItemView` moves the mark to a given status text and
 * triggers a redraw.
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

public class SelfStatusAdapter extends BaseAdapter{
	private Context mContext = null;
	private String [] mStatus = null;
	private String mCurrentAct = null;
	private Resources mResources = null;
	
	/**
	 * Rebuilt only by `initActItemList`; `updateItemView` flips the `selected` flags in place.
	 */
	private ArrayList<ActListItem> mItems = new ArrayList<ActListItem>();
	
	public class ViewHolder
	{
		public TextView tvTitle = null;
		public ImageView imgTick = null;
	}
	public class ActListItem
	{
		public String act = null;
		public boolean selected = false;
	}
	
	public SelfStatusAdapter(Context context)
	{
		mContext = context;
		mResources = mContext.getResources();
		mStatus = mContext.getResources().getStringArray(R.array.act_list);
		int uid = ProtoMyInfo.getInstance().getUid();
		// With no buddy record, `mCurrentAct` stays null and no row starts selected.
		if (DBService.getInstance().getBuddyTable().getBuddy(uid) != null)
		{
			mCurrentAct = DBService.getInstance().getBuddyTable().getBuddy(uid).status;
		}
		initActItemList();
	}
	
	private void initActItemList()
	{
		mItems.clear();
		
		for (int i = 0; i < mStatus.length; i++)
		{
			ActListItem item = new ActListItem();
			item.act = mStatus[i];
			// Exact string match: a status is marked only when its whole text equals the stored
			// one, and duplicate entries would all be marked.
			if (mStatus[i].equals(mCurrentAct))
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
	public ActListItem getItem(int position) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_self_status_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.imgTick = (ImageView) convertView.findViewById(R.id.img_tick);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String act;
		ActListItem item = getItem(position);
		act = item.act;
		holder.tvTitle.setText(act);
		holder.tvTitle.setTag(act);
		// The row position is stored on the tick so that a click handler can recover the row.
		holder.imgTick.setTag(position);
		
		if (item.selected)
		{
			holder.tvTitle.setTextColor(mResources.getColor(R.color.text_color_green));
			holder.imgTick.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tvTitle.setTextColor(mResources.getColor(R.color.text_color_default));
			// `INVISIBLE` keeps the tick's space in the layout, so titles line up whether or not a
			// row is selected.
			holder.imgTick.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * `index` is only range-checked, and an out-of-range value leaves everything unchanged.
	 * Selection goes by text equality, and a null `act` makes `compareTo` throw.
	 */
	public void updateItemView(int index, String act)
	{
		if (index < 0 || index >= mItems.size())
		{
			return;
		}
		
		for (int i = 0; i < mItems.size(); i++)
		{
			ActListItem item = getItem(i);
			if (item.act.compareTo(act) == 0)
			{
				item.selected = true;
			}
			else
			{
				item.selected = false;
			}
		}
		
		// Forces `getView` to run again, so the colours and ticks follow the new flags.
		notifyDataSetChanged();
	}
}
