/*
 * Hands the stored SDP string and its length to the manager's PJNATH object, then calls punch.
 */
package com.lorneza.p2p.task;

import com.lorneza.p2p.P2PMgr;

public class PunchTask implements Runnable{
	
	private P2PMgr mMgr = null;
	private String mSdp = null;
	
	public PunchTask(P2PMgr mgr, String sdp){
		mMgr = mgr;
		mSdp = sdp;
	}
	
	public void run() {
		mMgr.getPJNATH().setRemoteSDP(mSdp, mSdp.length());
		mMgr.getPJNATH().punch();
	}
}
