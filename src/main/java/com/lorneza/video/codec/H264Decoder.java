/*
 * Wraps a native H.264 decoder: open sets it up for a frame size and marks it ready only when the
 * native call returns 0, while decode and close pass straight through.
 */
package com.lorneza.video.codec;

public class H264Decoder {

	private volatile boolean mIsReady = false;
	
	public native int nativeOpen(int width, int height);
	public native void nativeClose();
	public native int nativeDecode(byte[] src, int srclen, byte[] dest, int outlen);
	
	
	public void open(int width, int height) {
		int ret = nativeOpen(width, height);
		if (ret == 0) {
			mIsReady = true;
		}
	}

	public void close() {
		nativeClose();
	}	
	
	public int decode(byte[] src, int srclen, byte[] dest, int outlen) {
		return nativeDecode(src, srclen, dest, outlen);
	}

	public boolean isReady() {
		return mIsReady;
	}	
}
