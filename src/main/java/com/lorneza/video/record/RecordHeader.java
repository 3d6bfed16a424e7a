/*
 * Serializes a fixed 36-byte header: a 4-byte tag followed by eight ints, version first, written
 * and read in the ByteBuffer's byte order.
 */
package com.lorneza.video.record;

import java.nio.ByteBuffer;

public class RecordHeader {

    /**
     * 4 tag bytes plus 8 ints of 4 bytes each: 4 + 32 = 36.
     */
    public static final int HEADER_SIZE = 36;
    
	private String TAG_TXT_AUDIO = "txla";
	private int TAG_VERSION = 1;
	private int mFileSize = 0;
	private int mDuration = 0;             // audio duration
	private int mCodec = 1;
	private int mFramesPerPacket = 2;
	private int mSampleRate = 8000;        // 8kHz
	private int mChannels = 1;             // mono
	private int mCRC = 0;
	
	
	public void setFileSize(int filesize){
		mFileSize = filesize;
	}
	
	public void setDuration(int duration){
		mDuration = duration;
	}
	
	public int getFileSize(){
		return mFileSize;
	}

	public int getDuration(){
		return mDuration;
	}
	
	public void marshall(ByteBuffer buffer){
		buffer.put(TAG_TXT_AUDIO.getBytes());
		buffer.putInt(TAG_VERSION);
		buffer.putInt(mFileSize);
		buffer.putInt(mDuration);
		buffer.putInt(mCodec);
		buffer.putInt(mFramesPerPacket);
		buffer.putInt(mSampleRate);
		buffer.putInt(mChannels);
		buffer.putInt(mCRC);
	}
	
	public boolean unmarshall(ByteBuffer buffer){
		boolean result = false;
		// Fields change only if 36 bytes remain and the version matches; otherwise false is
		// returned.
		if(buffer.remaining() >= HEADER_SIZE){
			byte[] tag = new byte[4];
			// The tag is consumed but not compared, and on a version mismatch the position has
			// already moved 8 bytes.
			buffer.get(tag);
			
			int ver = buffer.getInt();
			if(ver == TAG_VERSION){
				mFileSize = buffer.getInt();
				mDuration = buffer.getInt();
				mCodec = buffer.getInt();
				mFramesPerPacket = buffer.getInt();
				mSampleRate = buffer.getInt();
				mChannels = buffer.getInt();
				mCRC = buffer.getInt();
				result = true;
			}
		}
		
		return result;
	}
}
