/*
 * Keeps one process-wide cache of MediaStore pictures grouped by bucket. init must be called with
 * a Context before the first getImagesBucketList, since both queries go through the resolver it
 * stores. A rebuild loads thumbnail paths by image id, then walks the images newest first,
 * creating each bucket when its first picture appears, so the LinkedHashMap's insertion order is
 * the bucket order. Callers get a fresh list, but of the same ImageBucket objects.
 */
package com.lorneza.widget.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures from MediaStore, grouped by folder (bucket), newest first. The list
 * is built once and kept until asked for again with refresh.
 */
public class AlbumHelper {
	private static AlbumHelper instance = null;

	private ContentResolver mResolver = null;
	private final LinkedHashMap<String, ImageBucket> mBuckets = new LinkedHashMap<String, ImageBucket>();
	private boolean mBuilt = false;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context's resolver is kept; later calls do nothing.
		if (mResolver == null) {
			mResolver = context.getContentResolver();
		}
	}

	/**
	 * Buckets with at least one picture, in the order of their newest picture.
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !mBuilt) {
			buildImagesBucketList();
		}
		// Copying the values lets a caller change its list without touching the cache, though the
		// buckets inside are shared.
		return new ArrayList<ImageBucket>(mBuckets.values());
	}

	private void buildImagesBucketList() {
		mBuckets.clear();
		HashMap<String, String> thumbs = getThumbnails();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME };
		Cursor cur = null;
		try {
			cur = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cur != null && cur.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(0);
				item.imagePath = cur.getString(3);
				item.name = cur.getString(4);
				// Null when the thumbnail table has no row for this image.
				item.thumbnailPath = thumbs.get(item.imageId);
				String bucketId = cur.getString(1);
				ImageBucket bucket = mBuckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					mBuckets.put(bucketId, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
			// Set only after a full pass, so a failed query is tried again on the next call.
			mBuilt = true;
		} catch (Exception e) {
			// On any failure the half-built map is dropped, so the caller gets an empty list
			// rather than a partial one.
			mBuckets.clear();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Thumbnail paths by image id.
	 */
	@SuppressWarnings("deprecation")
	private HashMap<String, String> getThumbnails() {
		HashMap<String, String> thumbs = new HashMap<String, String>();
		String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cur = null;
		try {
			cur = mResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
			while (cur != null && cur.moveToNext()) {
				thumbs.put(cur.getString(0), cur.getString(1));
			}
		} catch (Exception e) {
			// A failed thumbnail query gives an empty map, so the images are still listed, only
			// with null thumbnail paths.
			thumbs.clear();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return thumbs;
	}
}
