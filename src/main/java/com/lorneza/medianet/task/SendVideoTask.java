package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;

public class SendVideoTask extends MNetTask {

	private MNetMgr mMgr = null;
	private long mStamp = 0;
	private byte []mBuffer = null;
	private int mLen = 0;
	private int mFrameType = 0;
	
	public SendVideoTask(MNetMgr mgr, long stamp, byte []buffer, int offset, int len, int frameType) {
		super("SendVideoTask");
		mMgr = mgr;
		mStamp = stamp;
		// Copies len bytes from offset so the caller can reuse its buffer after queuing. A slice
		// past the end of buffer throws IndexOutOfBoundsException.
		mBuffer = new byte[len];
		mLen = len;
		mFrameType = frameType;
		System.arraycopy(buffer, offset, mBuffer, 0, len);
	}
	
	public void run() {
		super.run();
		
		mMgr.getReqHelper().sendVideo(mStamp, mBuffer, 0, mLen, mFrameType);
	}
}
