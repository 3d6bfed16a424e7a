/*
 * Copies the first len bytes of buffer at construction so the caller can reuse it, then sends the
 * copy over P2P when the worker runs. A len above buffer.length throws IndexOutOfBoundsException.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;

public class SendVideoP2pPingResTask extends MNetTask {
	
	private MNetMgr mMgr = null;
	private long mStamp = 0;
	private byte []mBuffer = null;
	
	public SendVideoP2pPingResTask(MNetMgr mgr, long stamp, byte []buffer, int len) {
		super("SendVideoP2pPingResTask");
		mMgr = mgr;
		mStamp = stamp;
		mBuffer = new byte[len];
		System.arraycopy(buffer, 0, mBuffer, 0, len);
	}
	
	public void run() {
		super.run();
		
		mMgr.sendP2P(mBuffer);
	}

}
