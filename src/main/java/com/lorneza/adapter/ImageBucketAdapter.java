/*
 * Binds a list of ImageItem objects to grid cells, each showing the item's thumbnail or full image
 * and a check mark that follows its isSelected flag. When the context is ImageBucketActivity, a
 * cell click goes to onItemClick, which applies the activity's selection limit, flips the flag and
 * the mark, and calls updateBtnStatus.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorneza.activity.ImageBucketActivity;
import com.lorneza.widget.album.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syrotix.R;

import java.util.List;

/**
 * Picture grid of one album folder. In ImageBucketActivity a tap toggles the picture's
 * selection, kept in its ImageItem, and reports the count picked in all albums and the tapped
 * path to the activity; past MAX_PIC_NUM the tap is refused. Any other screen handles the grid's item clicks
 * itself.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<ImageItem> mItems = null;
	private DisplayImageOptions mOptions = null;

	public ImageBucketAdapter(Context context, List<ImageItem> items) {
		mContext = context;
		mItems = items;
		// Keeps decoded pictures in memory and honours EXIF orientation, so rotated photos show
		// upright.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_image_bucket_grid_item, null);
			holder = new ViewHolder();
			holder.mImage = (ImageView) convertView.findViewById(R.id.img_bucket_item);
			holder.mCheck = (ImageView) convertView.findViewById(R.id.img_bucket_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageItem item = mItems.get(position);
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		ImageLoader.getInstance().displayImage("file://" + path, holder.mImage, mOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A picture that cannot be loaded is marked missing, so later taps on it are
				// ignored, and it shows the activity's placeholder bitmap.
				item.isExist = false;
				((ImageView) view).setImageBitmap(ImageBucketActivity.bimap);
			}
		});
		// Set on every bind, because a recycled cell still shows the previous item's check mark.
		holder.mCheck.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		final ImageView check = holder.mCheck;
		if (mContext instanceof ImageBucketActivity) {
			// A fresh listener on each bind ties the cell to the item it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick((ImageBucketActivity) mContext, item, check);
				}
			});
		}
		return convertView;
	}

	private void onItemClick(ImageBucketActivity activity, ImageItem item, ImageView check) {
		if (!item.isExist) {
			return;
		}
		// The limit is checked before the flip and only for a pick: with MAX_PIC_NUM selected,
		// tapping an unselected picture is refused while tapping a selected one still clears it.
		if (!item.isSelected && activity.getSelectedPaths().size() >= ImageBucketActivity.MAX_PIC_NUM) {
			activity.notifyChooseTooMuch();
			return;
		}
		item.isSelected = !item.isSelected;
		// Updated here directly so the mark changes without waiting for a rebind; the count passed
		// on is read after the flip.
		check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		activity.updateBtnStatus(activity.getSelectedPaths().size(), item.imagePath);
	}

	static class ViewHolder {
		ImageView mImage;
		ImageView mCheck;
	}
}
