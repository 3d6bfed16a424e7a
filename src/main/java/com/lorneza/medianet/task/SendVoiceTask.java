package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;

public class SendVoiceTask extends MNetTask {

	private MNetMgr mMgr = null;
	private byte []mBuffer = null;
	private int mLen = 0;
	
	public SendVoiceTask(MNetMgr mgr, byte []buffer, int offset, int len) {
		super("SendVoiceTask");
		mMgr = mgr;
		// Copies len bytes from offset so the caller can reuse its buffer. A slice past the end of
		// buffer throws IndexOutOfBoundsException.
		mBuffer = new byte[len];
		mLen = len;
		System.arraycopy(buffer, offset, mBuffer, 0, len);
	}
	
	public void run() {
		super.run();
		mMgr.getReqHelper().sendVoice(mBuffer, 0, mLen);
	}

}
