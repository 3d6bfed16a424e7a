/*
 * Backs a list of album thumbnails held in a caller-supplied list of ProtoImageInfo, whose entries
 * are either images or an add-image placeholder. The list is edited in place. The constructor and
 * the add and remove methods end in showAdd, which drops the ninth entry when there are more than
 * eight and appends a placeholder when there are fewer than eight and none is present. getView
 * sizes each cell from a dimension resource, scaled for two specific screen setups, and picks its
 * picture from the entry's action.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoImageInfo;
import com.syrotix.R;

import java.util.ArrayList;

public class SelfAlbumAdapter extends BaseAdapter
{

	/**
	 * The constructor stores the caller's list reference, so edits made here are seen by whoever
	 * passed the list in.
	 */
	private ArrayList<ProtoImageInfo> mImages = null;
	private Context mContext = null;
	private Resources mResources = null;
	private float mDensity = 2.0f;

	public SelfAlbumAdapter(Context context, ArrayList<ProtoImageInfo> imgs, float density)
	{
		mContext = context;
		mImages = imgs;
		mResources = mContext.getResources();
		mDensity = density;
		this.showAdd();
	}
	
	/**
	 * Only the element at index 8 is removed, once per call. With nine entries the ninth is
	 * dropped, at exactly eight nothing changes, and below eight a placeholder is appended at the
	 * end if none exists.
	 */
	public void showAdd()
	{
		if(mImages.size() > 8)
			this.mImages.remove(8);
		else if(mImages.size() < 8)
		{
			if(!this.includeAdd())
			{
				// action 0 marks the "add image" placeholder
				ProtoImageInfo info = new ProtoImageInfo();
				info.action = ProtoImageInfo.IMG_ACTION_ADD;
				mImages.add(info);
			}
		}
			
	}
	
	/**
	 * Linear search by file name that skips placeholder entries, so their fileName is never read.
	 * Returns the first match, or null.
	 */
	public ProtoImageInfo getImageInfo(String fileName)
	{
		ProtoImageInfo imgInfo = null;
		for(int i = 0; i < mImages.size(); i ++)
		{
			if(mImages.get(i).action != ProtoImageInfo.IMG_ACTION_ADD
					&& mImages.get(i).fileName.equals(fileName))
			{
				imgInfo = mImages.get(i);
				break;
			}
			else
			{
				continue;
			}
		}
		
		return imgInfo;
	}
	
	private boolean includeAdd()
	{
		ProtoImageInfo temp;
		boolean flag = false;
		for(int i = 0; i < mImages.size(); i ++)
		{
			temp = mImages.get(i);
			if(temp.action == ProtoImageInfo.IMG_ACTION_ADD)
			{
				flag = true;
				break;
			}
			
		}
		
		return flag;
	}
	
	/**
	 * The placeholder is removed before appending so the new image lands after the existing ones,
	 * and showAdd puts it back at the end. Six images plus placeholder become seven images plus
	 * placeholder. Seven images plus placeholder become eight images with no placeholder, because
	 * showAdd does nothing at exactly eight.
	 */
	public void addBitmap(ProtoImageInfo bitmap)
	{
	    clearAdd();
		this.mImages.add(bitmap);
		showAdd();
	}
	
	/**
	 * Inserts without removing the placeholder, so the list can reach nine and showAdd then drops
	 * whatever sits at index 8. With seven images and a trailing placeholder, inserting at 0
	 * pushes the placeholder to index 8, and it is removed.
	 */
	public void addBitmap(int position, ProtoImageInfo bitmap)
	{
		mImages.add(position, bitmap);
		showAdd();
	}

	/**
	 * Out-of-range indices are ignored; after a removal, showAdd re-adds a placeholder if the
	 * count fell below eight.
	 */
	public void removeBitmap(int index)
	{
		if(index >= 0 && index < mImages.size())
		{
			mImages.remove(index);
			showAdd();
		}
	}
	
	public void clearAdd()
	{
		ProtoImageInfo temp;
		for(int i = 0; i < mImages.size(); i ++)
		{
			temp = mImages.get(i);
			if(temp.action == ProtoImageInfo.IMG_ACTION_ADD)
			{
				mImages.remove(temp);
			}
		}
	}
	
	@Override
	public int getItemViewType(int position)
	{
		if(position >= 0 && position < mImages.size())
			return mImages.get(position).action;
		return -1;
	}

	@Override
	public int getCount()
	{
		return mImages.size();
	}

	@Override
	public Object getItem(int position)
	{
		Object object = null;
		if(position >= 0 && position < mImages.size())
			object = mImages.get(position);
		return object;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder = null;
		
		if(view == null)
		{
			holder = new ViewHolder();

			view = LayoutInflater.from(mContext).inflate(R.layout.view_album_item, null);
			holder.imageView = (ImageView) view.findViewById(R.id.img_self_album);
			holder.imageViewPress = (ImageView) view.findViewById(R.id.img_self_album_press);
			
			view.setTag(holder);
		}
		
		holder = (ViewHolder) view.getTag();
		
		//改变图片大小-------------------
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
		
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		int height = mContext.getResources().getDisplayMetrics().heightPixels;

		// Density under 2 on a 720-pixel-wide screen scales the dimension by 2/density: 100 px at
		// density 1.5 gives 133. Density 2.5 on a 1080 by 1800 screen scales it by density/2: 100
		// px gives 125. Otherwise the dimension is used as is.
		if (mDensity < 2
				&& width == 720)
		{
			lp.height = (int) (mResources.getDimension(R.dimen.selfinfo_album_item_size) * 2 / mDensity);
			lp.width = (int) (mResources.getDimension(R.dimen.selfinfo_album_item_size) * 2 / mDensity);
		}
		else if (mDensity == 2.5 && width == 1080 && height == 1800)
		{
			lp.height = (int) (mResources.getDimension(R.dimen.selfinfo_album_item_size) / 2.0f * mDensity);
			lp.width = (int) (mResources.getDimension(R.dimen.selfinfo_album_item_size) / 2.0f * mDensity);
		}
		else
		{
			lp.height = (int) mResources.getDimension(R.dimen.selfinfo_album_item_size);
			lp.width = (int) mResources.getDimension(R.dimen.selfinfo_album_item_size);
		}

		holder.imageView.setLayoutParams(lp);
		// The press overlay gets the same LayoutParams object as the image, so both stay the same
		// size.
		holder.imageViewPress.setLayoutParams(lp);
		//改变图片大小---------------------------
		
		switch(mImages.get(position).action)
		{
		case ProtoImageInfo.IMG_ACTION_ADD:
			holder.imageView.setImageResource(R.drawable.self_info_album_add);
			break;
		case ProtoImageInfo.IMG_ACTION_SHOW:
			Bitmap bmp = ImageService.getInstance().getSmallImage(mImages.get(position).fileName);
			// A missing or recycled bitmap falls back to the default square portrait instead of
			// being drawn.
			if(bmp != null && !bmp.isRecycled())
				holder.imageView.setImageBitmap(bmp);
			else
				holder.imageView.setImageResource(R.drawable.portrait_default_square);
			break;
		case ProtoImageInfo.IMG_ACTION_DEFAULT:
			holder.imageView.setImageResource(R.drawable.portrait_default_square);
			break;
		default:
			break;
		}
		return view;
	}
	
	class ViewHolder
	{
		public ImageView imageView = null;
		public ImageView imageViewPress = null;
	}
	
}
