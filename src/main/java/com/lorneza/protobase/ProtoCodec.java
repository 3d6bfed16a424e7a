/*
 * Integer codec identifiers, spaced by hundreds, for audio and video formats.
 */
package com.lorneza.protobase;

public class ProtoCodec {
	/**
	 * 语音格式为PCM
	 */
	public static final int CODEC_PCM = 100; 
	/**
	 * 语音格式为SILK
	 */
	public static final int CODEC_SILK = 200;

	/**
	 * 视频格式为H264
	 */
	public static final int CODEC_H264 = 300;
}
