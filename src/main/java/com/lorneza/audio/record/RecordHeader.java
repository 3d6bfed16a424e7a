/*
 * Holds the 40-byte header of a recorded audio file and writes or reads it through a ByteBuffer in
 * one fixed order: a 4-byte tag, then nine ints for version, file size, duration, codec, quality,
 * frames per packet, sample rate, channels and CRC. Only file size, duration and quality can be
 * set, and the other fields keep their defaults unless unmarshall overwrites them.
 */
package com.lorneza.audio.record;

import java.nio.ByteBuffer;

public class RecordHeader {
	public final static int HEADER_SIZE = 40;

	private String TAG_TXT_AUDIO = "tpxa"; // 格式标志
	private int TAG_VERSION = 1; // 版本号，当前版本为1
	private int mFileSize = 0; // 文件大小
	private int mDuration = 0; // 语音时长
	private int mCodec = 1; // 编码算法
	private int mQuality = 1; // 质量
	private int mFramesPerPacket = 2; // 包合并
	private int mSampleRate = 8000; // 采样率
	private int mChannels = 1; // 声道数
	private int mCRC = 0; // CRC校验

	public void setFileSize(int size) {
		mFileSize = size;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setQuality(int q) {
		mQuality = q;
	}

	public int getFileSize() {
		return mFileSize;
	}

	public int getDuration() {
		return mDuration;
	}

	/**
	 * Writes 4 tag bytes plus 9 × 4 int bytes, which is HEADER_SIZE, in the buffer's own byte
	 * order. The buffer must therefore have at least 40 bytes remaining.
	 */
	public void marshall(ByteBuffer bf) {
		bf.put(TAG_TXT_AUDIO.getBytes());
		bf.putInt(TAG_VERSION);
		bf.putInt(mFileSize);
		bf.putInt(mDuration);
		bf.putInt(mCodec);
		bf.putInt(mQuality);
		bf.putInt(mFramesPerPacket);
		bf.putInt(mSampleRate);
		bf.putInt(mChannels);
		bf.putInt(mCRC);
	}

	/** return true if OK ,or false */
	public boolean unmarshall(ByteBuffer bf) {
		// The tag is consumed but not compared. A version mismatch returns false after 8 bytes
		// have been read and leaves every field unchanged.
		if (bf.remaining() < HEADER_SIZE) {
			return false;
		}
		byte[] tag = new byte[4];
		bf.get(tag);
		int ver = bf.getInt();
		if (ver != this.TAG_VERSION) {
			return false;
		}
		mFileSize = bf.getInt();
		mDuration = bf.getInt();
		mCodec = bf.getInt();
		mQuality = bf.getInt();
		mFramesPerPacket = bf.getInt();
		mSampleRate = bf.getInt();
		mChannels = bf.getInt();
		mCRC = bf.getInt();
		return true;
	}
}
