/*
 * Binds the ImageBucket list to rows inflated with ImageBucketActivity as context, reusing row
 * views through a ViewHolder kept in each view's tag.
 */
package com.lorneza.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.activity.ImageBucketActivity;
import com.lorneza.widget.album.ImageBucket;
import com.lorneza.widget.album.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrotix.R;

import java.util.List;

/**
 * Album folder list: each row shows the folder's first picture, its name and its picture count.
 */
public class ImageBucketFolderAdapter extends BaseAdapter {
	private ImageBucketActivity mActivity = null;
	private List<ImageBucket> mBuckets = null;
	private DisplayImageOptions mOptions = null;

	public ImageBucketFolderAdapter(ImageBucketActivity activity, List<ImageBucket> buckets) {
		mActivity = activity;
		mBuckets = buckets;
		// Cover pictures are cached in memory and turned by EXIF; a cover that fails to load shows
		// img_no_exist.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
				.showImageOnFail(R.drawable.img_no_exist).build();
	}

	@Override
	public int getCount() {
		return mBuckets == null ? 0 : mBuckets.size();
	}

	@Override
	public Object getItem(int position) {
		return mBuckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_image_bucket_folder_item, null);
			holder = new ViewHolder();
			holder.mCover = (ImageView) convertView.findViewById(R.id.img_bucket_cover);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_bucket_name);
			holder.mCount = (TextView) convertView.findViewById(R.id.tv_bucket_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = mBuckets.get(position);
		holder.mName.setText(bucket.bucketName);
		// The count shown comes from the bucket's count field, not from the size of its imageList.
		holder.mCount.setText(String.valueOf(bucket.count));
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem first = bucket.imageList.get(0);
			// The first item's thumbnail is preferred, and its full image is used when no
			// thumbnail path is set.
			String path = first.thumbnailPath != null ? first.thumbnailPath : first.imagePath;
			ImageLoader.getInstance().displayImage("file://" + path, holder.mCover, mOptions);
		} else {
			// A folder with a null or empty imageList shows the activity's placeholder bitmap;
			// setting it explicitly keeps a recycled row from showing its old cover.
			holder.mCover.setImageBitmap(ImageBucketActivity.bimap);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView mCover;
		TextView mName;
		TextView mCount;
	}
}
