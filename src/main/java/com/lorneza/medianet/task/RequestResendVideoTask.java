/*
 * Asks the manager to request a video resend of one seq from a peer; a negative seq, including the
 * default -1, makes run do nothing.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;

public class RequestResendVideoTask extends MNetTask {

	private MNetMgr mMgr = null;
	private int mResendSeq = -1;
	private int mPeerUid = 0;
	
	public RequestResendVideoTask(MNetMgr mgr, int seq, int peer) {
		super("RequestResendVideoTask");
		mMgr = mgr;
		mResendSeq = seq;
		mPeerUid = peer;
	}

	public void run() {
		super.run();
		
		if(mResendSeq >= 0){
			mMgr.requestResendVideo(mResendSeq, mPeerUid);
		}
	}

}
