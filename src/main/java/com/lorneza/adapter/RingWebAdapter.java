/*
 * Shows online ringtones with play and download controls. The adapter keeps only ring ids; each
 * getView looks up the current ProtoRingInfo from RingtoneService, so name, playing flag and
 * download status are read fresh whenever the list redraws. The play and action images get click
 * listeners once per inflated view and find their ring through the view tag, which getView resets
 * on every bind. Clicks hand off to RingtoneService for playback and to the RingWebActivity held
 * by UIService for downloads.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorneza.activity.RingWebActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoRingInfo;
import com.lorneza.ringtone.RingtoneService;
import com.syrotix.R;

import java.util.ArrayList;

public class RingWebAdapter extends BaseAdapter
{
	private Context mContext = null;
	/**
	 * Ring ids in display order; the ring data itself stays in RingtoneService.
	 */
	private ArrayList<Integer> mItems = null;
	
	public class ViewHolder
	{
		public TextView mTvName = null;
		public ImageView mImgPlay = null;
		public ImageView mImgAction = null;
		public ProgressBar mPbAction = null;
	}
	
	public RingWebAdapter(Context context)
	{
		mItems = new ArrayList<Integer>();
		
		mContext = context;
	}
	
	/**
	 * Appends ids after any already held; it does not notify the list, so the caller has to
	 * refresh it.
	 */
	public void addItems(ArrayList<ProtoRingInfo>  items)
	{
		for(int i=0; i<items.size(); i++)
		{
			mItems.add(items.get(i).id);
		}
	}
	
	public void clearItems()
	{
		mItems.clear();
	}
	
	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Object getItem(int pos)
	{
		// Out-of-range positions yield -1 instead of throwing.
		if(pos >= 0 && pos < mItems.size())
		{
			return mItems.get(pos);
		}
		
		return Integer.valueOf(-1);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		final int ringId = mItems.get(pos);
		ProtoRingInfo ringInfo = RingtoneService.getInstance().getRing(ringId);
		
		ViewHolder holder = null;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_ring_web_item, null);
			
			holder = new ViewHolder();
			holder.mTvName = (TextView)convertView.findViewById(R.id.tv_nick);
			
			holder.mImgPlay = (ImageView)convertView.findViewById(R.id.img_play);
			// The listeners below are created once per inflated view, so they read the ring from
			// the clicked view's tag rather than capturing ringInfo; the tag is what ties a
			// recycled view to its current row.
			holder.mImgPlay.setTag(ringInfo);
			holder.mImgPlay.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ProtoRingInfo ringInfo = (ProtoRingInfo)v.getTag();
					if(ringInfo != null)
					{
						// Toggles on the stored playing flag: a ring not playing is started by id
						// and url, a playing one makes RingtoneService stop playback.
						if(!ringInfo.playing)
						{
							RingtoneService.getInstance().playRing(ringInfo.id, ringInfo.url);
						}
						else
						{
							RingtoneService.getInstance().stopRing();
						}		
					}
				}				
			});
						
			holder.mImgAction = (ImageView)convertView.findViewById(R.id.img_action);
			holder.mImgAction.setTag(ringInfo);
			holder.mImgAction.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ProtoRingInfo ringInfo = (ProtoRingInfo)v.getTag();
					// status 1: ring already downloaded
					if(ringInfo != null && ringInfo.status != ProtoRingInfo.STATUS_DOWNLOADED)
					{
						RingWebActivity ringWebAct = UIService.getInstance().getRingWebActivity();
						// If UIService holds no RingWebActivity, the click does nothing.
						if(ringWebAct != null)
						{
							ringWebAct.downloadRing(ringInfo.id, ringInfo.url);
						}						
					}
				}			
			});
						
			holder.mPbAction = (ProgressBar)convertView.findViewById(R.id.pb_action);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
			// Re-tagging is required on reuse; without it a recycled row's buttons would act on
			// the ring it showed before.
			holder.mImgPlay.setTag(ringInfo);
			holder.mImgAction.setTag(ringInfo);
		}
		
		holder.mTvName.setText(ringInfo.name);
		// The icon reflects the playing flag only at bind time; it changes once the list is
		// redrawn.
		if(ringInfo.playing)
		{
			holder.mImgPlay.setImageResource(R.drawable.ring_playing);
		}
		else
		{
			holder.mImgPlay.setImageResource(R.drawable.ring_play);
		}
		
		switch(ringInfo.status)
		{
		case ProtoRingInfo.STATUS_NONE:
			{
				holder.mPbAction.setVisibility(View.INVISIBLE);
				holder.mImgAction.setVisibility(View.VISIBLE);
				holder.mImgAction.setImageResource(R.drawable.ring_download);
			}
			break;
		case ProtoRingInfo.STATUS_DOWNLOADED:
			{
				holder.mPbAction.setVisibility(View.INVISIBLE);
				holder.mImgAction.setVisibility(View.VISIBLE);
				holder.mImgAction.setImageResource(R.drawable.ring_downloaded);
			}
			break;
		// While downloading, the progress bar replaces the action icon; a failed download shows
		// the same download icon as a ring never downloaded, and the action click above starts a
		// download again for it.
		case ProtoRingInfo.STATUS_DOWNLOADING:
			{
				holder.mPbAction.setVisibility(View.VISIBLE);
				holder.mImgAction.setVisibility(View.INVISIBLE);
			}
			break;
		case ProtoRingInfo.STATUS_DOWNLOAD_FAIL:
			{
				holder.mPbAction.setVisibility(View.INVISIBLE);
				holder.mImgAction.setVisibility(View.VISIBLE);
				holder.mImgAction.setImageResource(R.drawable.ring_download);
			}
			break;
		}
		
		return convertView;
	}

}
