/*
 * Wraps a native H.264 encoder: open flags readiness only when the native call returns 0, and
 * encode forwards the buffers plus a camera type.
 */
package com.lorneza.video.codec;

public class H264Encoder {

	/**
	 * Returned by getFrameType, which the recorder reads right after each encode.
	 */
	public int mFrameType = 0;
	public volatile boolean mIsReady = false;
	
	public native int nativeOpen(int width, int height);
	public native void nativeClose();
	public native int nativeEncode(byte[] src, int srclen, byte[] dest, int outlen, int cameraType);
	
	
	public void open(int width, int height) {
		int ret = nativeOpen(width, height);
		if (ret == 0) {
			mIsReady = true;
		}
	}

	public void close() {
		nativeClose();
	}	
	
	public int encode(byte[] src, int srclen, byte[] dest, int outlen, int cameraType){
		return nativeEncode(src, srclen, dest, outlen, cameraType);
	}

	public int getFrameType() {
		return mFrameType;
	}

	public boolean isReady() {
		return mIsReady;
	}
	
	
}
