/*
 * Groups album images under a bucket name, with a separate count.
 */
package com.lorneza.widget.album;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
