/*
 * Loads the tpvideo native library and opens the native engine as soon as an instance is
 * constructed; every other method is a native call.
 */
package com.lorneza.video.engine;

public class VideoEngine {
	
	public native int open();
	public native void close();
	public native int encode(byte[] src, int srclen, byte[] dest, int outlen);
	public native int decode(byte[] src, int srclen, byte[] dest, int outlen);
	public native int addPacket(long SeqNum, byte[] data, int length);
	public native int getPacket(long SeqNum, byte[] data, int length);
	public native int getLossFrames(int frameNum);
	public native int getMaxPlayPktSeq(int seqNum);	
	
	public VideoEngine() {
		System.loadLibrary("tpvideo");
		open();
	}
}
