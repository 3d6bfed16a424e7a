/*
 * Plain holder for one video frame: sender uid, sequence number, stamp, frame type and payload
 * bytes.
 */
package com.lorneza.video;

public class VideoFrame
{
	public static final int TYPE_I = 1;
	public static final int TYPE_P = 2;
	public static final int TYPE_B = 3;

	public int uid = 0;
	public int seq = 0;
	public int stamp = 0;
	public int type = 0;
	public byte buffer[] = null;
}
