/*
 * Shows the caller's list of ProtoImageInfo entries for a post being created as a grid of at most
 * eight cells, counting an add placeholder. Every change to the list goes through showAdd, which
 * trims a ninth entry or appends the placeholder while there is room. getView sizes each cell from
 * a dimension resource, with two screen-specific corrections. It then picks the add icon, the
 * small image or a default portrait according to the entry's action.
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

public class BbsCreateAlbumAdapter extends BaseAdapter {

	// 图片列表; action 0 is the "add" placeholder entry
	private ArrayList<ProtoImageInfo> mImages = null;
	private Context mContext = null;
	private Resources mResources = null;
	private float mDensity = 2.0f;
	
	/**
	 * The list is kept as given, not copied, so every add and remove here changes the caller's
	 * list.
	 */
	public BbsCreateAlbumAdapter(Context context, ArrayList<ProtoImageInfo> imgs, float density) {
		mContext = context;
		mImages = imgs;
		mResources = mContext.getResources();
		mDensity = density;
		showAdd();
	}
	/**
	 * Above eight entries, index 8 is dropped; below eight, one placeholder is appended if none
	 * exists; at exactly eight nothing changes. For example, seven photos with no placeholder
	 * become seven photos plus the add tile.
	 */
	public void showAdd() {
		if (mImages.size() > 8) {
			mImages.remove(8);
		} else if (mImages.size() < 8) {
			if (!includeAdd()) {
				ProtoImageInfo info = new ProtoImageInfo();
				info.action = ProtoImageInfo.IMG_ACTION_ADD;
				mImages.add(info);
			}
		}
	}
	/**
	 * Placeholder entries are skipped before fileName is compared; returns null when no photo
	 * matches.
	 */
	public ProtoImageInfo getImageInfo(String filename) {
		for (int i=0; i<mImages.size(); i++) {
			if (mImages.get(i).action != ProtoImageInfo.IMG_ACTION_ADD && mImages.get(i).fileName.equals(filename))
				return mImages.get(i);
		}
		
		return null;
	}
	private boolean includeAdd() {
		boolean hasAdd = false;
		
		for (int i=0; i<mImages.size(); i++) {
			ProtoImageInfo info = mImages.get(i);
			if (info.action == ProtoImageInfo.IMG_ACTION_ADD) {
				return true;
			}
		}
		return hasAdd;
	}
	/**
	 * Removes the placeholder, appends the photo, then lets showAdd restore the placeholder if
	 * there is room. Seven photos plus add become eight photos with no add tile.
	 */
	public void addBitmap(ProtoImageInfo info) {
		clearAdd();
		mImages.add(info);
		for (int i=0; i<mImages.size(); i++) {
			ProtoImageInfo item = mImages.get(i);
		}
		showAdd();
	}
	/**
	 * Inserts without first removing the placeholder. Seven photos plus a trailing add tile become
	 * nine entries, and showAdd then drops index 8, which is the add tile.
	 */
	public void addBitmap(int pos, ProtoImageInfo info) {
		mImages.add(pos, info);
		showAdd();
	}
	/**
	 * Invalid positions are ignored. Removing one of eight photos leaves seven, so showAdd appends
	 * the add tile again.
	 */
	public void removeBitmap(int pos) {
		if (pos < 0 || pos >= mImages.size())
			return;
		
		mImages.remove(pos);
		showAdd();
	}
	public void clearAdd() {
		for (int i=0; i<mImages.size(); i++) {
			ProtoImageInfo info = mImages.get(i);
			if (info.action == ProtoImageInfo.IMG_ACTION_ADD)
				mImages.remove(info);
		}
	}	
	
	@Override
	public int getItemViewType(int position) {
	    // The entry's action value serves as the view type; positions outside the list give -1.
	    if (position >= 0
	            && position < mImages.size()) {
	        return mImages.get(position).action;
	    } else {
	    	return -1;
	    }
	}
	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0
				&& position < mImages.size()) {
			return mImages.get(position);
		}
		
		return null;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_album_item, null);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_self_album);
			holder.imageViewPress = (ImageView) convertView.findViewById(R.id.img_self_album_press);
			
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
		int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
		int heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
		// Two screen cases rescale the base dimension. Density 1.5 at 720 px wide gives
		// size*2/1.5, about 1.33 times; density 2.5 at 1080x1800 gives size/2*2.5, 1.25 times.
		// Both image views get the same size.
		if (mDensity < 2.0f && widthPixels == 720) {
			params.height = (int)(mResources.getDimension(R.dimen.selfinfo_album_item_size)*2/mDensity);
			params.width = (int)(mResources.getDimension(R.dimen.selfinfo_album_item_size)*2/mDensity);
		}else if(mDensity == 2.5 && widthPixels == 1080 && heightPixels == 1800){
			params.height = (int)(mResources.getDimension(R.dimen.selfinfo_album_item_size)/2*mDensity);
			params.width = (int)(mResources.getDimension(R.dimen.selfinfo_album_item_size)/2*mDensity);
		}else{
			params.height = (int)mResources.getDimension(R.dimen.selfinfo_album_item_size);
			params.width = (int)mResources.getDimension(R.dimen.selfinfo_album_item_size);
		}
		holder.imageView.setLayoutParams(params);
		holder.imageViewPress.setLayoutParams(params);

		switch (mImages.get(position).action) {
		case ProtoImageInfo.IMG_ACTION_ADD:
			holder.imageView.setImageResource(R.drawable.self_info_album_add);
			break;
		case ProtoImageInfo.IMG_ACTION_SHOW:{
			Bitmap bmp = ImageService.getInstance().getSmallImage(mImages.get(position).fileName);
			// A missing or recycled small image falls back to the default portrait.
			if (bmp == null || bmp.isRecycled()) {
				holder.imageView.setImageResource(R.drawable.public_group_portrait_default);
			}
			else {
				holder.imageView.setImageBitmap(bmp);
			}			
			}			
			break;
		case ProtoImageInfo.IMG_ACTION_DEFAULT:
			holder.imageView.setImageResource(R.drawable.public_group_portrait_default);
			break;
		default:
			break;
		}

		return convertView;
	}
	
	class ViewHolder {
		public ImageView imageView = null;
		public ImageView imageViewPress = null;
		
	}
}
