/*
 * Writes recorded frames to a named file through native calls, acting as a record listener. Each
 * encoded frame delivered to onVideoRecordFrame goes to nativeWrite with its timestamp.
 */
package com.lorneza.video.codec;

import com.lorneza.video.VideoSDK;

public class TSWriter implements VideoSDK.IVideoRecordListener {

	
	public native int nativeOpen(String filename);
	public native int nativeClose();
	public native int nativeWrite(long stamp, byte[] data, int length);
	
	
	private String mFilename = null;
	
	
	public TSWriter(String filename){	
		mFilename = filename;
	}

	public void open(){
		nativeOpen(mFilename);
	}
	
	public void close(){
		nativeClose();
	}
	
	public void write(long stamp, byte[] data, int length){
		nativeWrite(stamp, data, length);
	}

	@Override
	public void onVideoInitError(int error) {
		
	}

	@Override
	public void onVideoRecordFrame(long stamp, byte[] buf, int offset, int len, int frameType) {
		// The offset and frame type are not passed on, so frame data must start at index 0 of buf.
		write(stamp, buf, len);
	}

	@Override
	public String getVideoFileName() {
		return mFilename;
	}

	@Override
	public void onVideoPreviewSize(int width, int height) {
		
	}
	
}
