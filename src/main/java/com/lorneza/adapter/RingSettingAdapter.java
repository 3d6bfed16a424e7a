/*
 * Feeds a list of ringtones split into an optional downloaded section and a local section, each
 * under a title row. The constructor builds mContentType, one row-type code per visible row, and
 * the view-type, enabled-state and view-binding calls index into it by position. getView inflates
 * a row layout only when no recycled view is given, then fills it through the holder stored as the
 * view's tag, mapping positions back to indexes in the two ring lists. setCurrentItem marks which
 * local row shows the check image.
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
import com.lorneza.protobase.ProtoRingInfo;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class RingSettingAdapter extends BaseAdapter
{
	public Context 	      mContext = null;
	
	/**
	 * These row-type codes double as the values returned by getItemViewType, so they must stay
	 * within 0..getViewTypeCount()-1.
	 */
	private final static int ITEM_DOWNLOAD_TITLE 	= 0; // 铃声下载标题:我下载的
	private final static int ITEM_DOWNLOAD 			= 1;
	private final static int ITEM_LOCAL_TITLE 		= 2; // 铃声下载标题:我的铃声
	private final static int ITEM_LOCAL 			= 3;
	
	
	private List<ProtoRingInfo> mDownloadRing; 
	private List<ProtoRingInfo> mLocalRing; 
	/**
	 * One entry per row in display order; it is built once in the constructor, so later changes to
	 * the two ring lists do not change the row layout.
	 */
	private List<Integer>		mContentType;
	
	/**
	 * -1 matches no position, so no local row shows the check image until setCurrentItem is
	 * called.
	 */
	private int mCurrentPosition = -1;
	
	public RingSettingAdapter(Context context, List<ProtoRingInfo> localRing, List<ProtoRingInfo> downloadRing)
	{
		mContext = context;
		
		mLocalRing = localRing;
		mDownloadRing = downloadRing;
		
		// 组合界面显示
		mContentType = new ArrayList<Integer>();
		// The downloaded section and its title appear only when there is at least one downloaded
		// ring; the local title is always present, even when mLocalRing is empty. Example: 2
		// downloaded and 3 local rings give [0,1,1,2,3,3,3], seven rows.
		if(mDownloadRing.size() > 0)
		{
			mContentType.add(ITEM_DOWNLOAD_TITLE);
			for(int i=0; i<mDownloadRing.size(); i++)
			{
				mContentType.add(ITEM_DOWNLOAD);
			}
			
			mContentType.add(ITEM_LOCAL_TITLE);
			for(int i=0; i<mLocalRing.size(); i++)
			{
				mContentType.add(ITEM_LOCAL);
			}
		}
		else
		{
			mContentType.add(ITEM_LOCAL_TITLE);
			for(int i=0; i<mLocalRing.size(); i++)
			{
				mContentType.add(ITEM_LOCAL);
			}
		}
	}

	
	public int getCount()
	{
		// Matches mContentType.size(): 2 downloaded and 3 local rings give 3+2+2 = 7, and no
		// downloads with 3 local rings give 3+1 = 4.
		if(mDownloadRing.size() > 0)
		{
			return mLocalRing.size() + mDownloadRing.size() + 2; // 加上标题
		}
		else
		{
			return mLocalRing.size() + 1; // 加上标题
		}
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
		return mContentType.get(position) == ITEM_LOCAL; // 只有显示ITEM_LOCAL的才响应点击事件
	}

	@Override
	public int getViewTypeCount()
	{
		// One view type per row-type code, so the list only hands back a recycled view inflated
		// for the same code, which lets getView reuse convertView without checking its layout.
		return 4;
	}

	@Override
	public int getItemViewType(int position)
	{
		return mContentType.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = mContentType.get(position);
		// Inflation happens only for a fresh view; a recycled one already carries a holder of the
		// right kind because view types are kept apart.
		if(convertView == null)
		{
			switch(type)
			{
			case ITEM_DOWNLOAD_TITLE:
				convertView = getKindTitleView(position, convertView);
				break;
			case ITEM_DOWNLOAD:
				convertView = getDownloadRingView(position, convertView);
				break;
			case ITEM_LOCAL_TITLE:
				convertView = getKindTitleView(position, convertView);
				break;
			case ITEM_LOCAL:
				convertView = getLocalRingView(position, convertView);
				break;
			default:
				break;
			}
		}
		
		// Reached only when the type matched no case above.
		if(convertView == null){
			ProtoLog.error("RingSettingAdapter.getView, returned convertView is null.");
			return null;
		}
		
		Resources res = mContext.getResources();
		ViewHolder holder = (ViewHolder)convertView.getTag();
		switch(type)
		{
		case ITEM_DOWNLOAD_TITLE:
			{
				holder.tvKindTitle.setText(res.getString(R.string.str_ring_downloading));
			}
			break;
		case ITEM_DOWNLOAD:
			{
				// Downloaded rows occupy positions 1..mDownloadRing.size() after the title at 0,
				// hence the minus one.
				holder.tvRingToneName.setText(mDownloadRing.get(position - 1).name);
				
				// Hides the separator on the last downloaded row, e.g. position 2 when there are
				// two downloads, since the local title follows it.
				if(position == mDownloadRing.size())
				{
					holder.imgSeparator.setVisibility(View.GONE);
				}
				else
				{
					holder.imgSeparator.setVisibility(View.VISIBLE);
				}
			}
			break;
		case ITEM_LOCAL_TITLE:
			{
				holder.tvKindTitle.setText(res.getString(R.string.str_ring_my_ring));
			}
			break;
		case ITEM_LOCAL:
			{
				// With downloads, local rows start after the download title, the downloads and the
				// local title. Example: 2 downloads put the first local ring at position 4, and 4
				// - 2 - 2 = 0.
				if(mDownloadRing.size()>0)
				{
					holder.tvRingToneName.setText(mLocalRing.get(position - 2 - mDownloadRing.size()).name);
				}
				else
				{
					holder.tvRingToneName.setText(mLocalRing.get(position - 1).name);
				}
				
				
				// The last row of the whole list has no separator below it.
				if(position == mContentType.size()-1)
				{
					holder.imgSeparator.setVisibility(View.GONE);
				}
				else
				{
					holder.imgSeparator.setVisibility(View.VISIBLE);
				}
				
				// Both branches set visibility so a recycled view does not keep the check mark of
				// the row it showed before.
				if(position == mCurrentPosition)
				{
					holder.imgChoose.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.imgChoose.setVisibility(View.GONE);
				}
			}
			break;
		}
		
		return convertView;
	}
	
	
	/**
	 * Shared by all row kinds; each inflate helper fills only the fields its layout has, so title
	 * holders leave the ring name, check and separator fields null.
	 */
	public class ViewHolder
	{
		public TextView  tvKindTitle;
		public TextView  tvRingToneName;
		public ImageView imgChoose;
		public ImageView imgSeparator;
	}
	
	/**
	 * Only stores the position; the check mark moves on the next getView, so the list must be
	 * redrawn for it to show.
	 */
	public void setCurrentItem(int position){
		this.mCurrentPosition = position;
	}
	
	
	/**
	 * Each helper ignores its position and convertView arguments and always inflates a new view
	 * with a fresh holder as its tag.
	 */
	private View getKindTitleView(int position, View convertView)
	{
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_ring_set_kind_item, null);

		ViewHolder holder = new ViewHolder();
		
		holder.tvKindTitle    = (TextView)convertView.findViewById(R.id.tv_ringtone_kind_title);

		convertView.setTag(holder);

		return convertView;
	}
	
	private View getDownloadRingView(int position, View convertView)
	{
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_ring_set_download_item, null);

		ViewHolder holder = new ViewHolder();
		
		holder.tvRingToneName = (TextView) convertView.findViewById(R.id.tv_ringtone_name);
		holder.imgSeparator   = (ImageView) convertView.findViewById(R.id.img_separator);
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	private View getLocalRingView(int position, View convertView)
	{
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_ring_set_local_item, null);

		ViewHolder holder = new ViewHolder();
		
		holder.tvRingToneName = (TextView) convertView.findViewById(R.id.tv_ringtone_name);
		holder.imgChoose      = (ImageView) convertView.findViewById(R.id.img_ringtone_choose);
		holder.imgSeparator   = (ImageView) convertView.findViewById(R.id.img_separator);
		
		convertView.setTag(holder);
		
		return convertView;
	}
}
