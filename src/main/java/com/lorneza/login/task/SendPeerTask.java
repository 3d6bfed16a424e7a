/*
 * Wraps a caller-supplied payload in a PTransP2P addressed from mFrom to mTo and writes the
 * marshalled bytes on the login link. If the link is not connected the payload is logged and
 * dropped, with no retry.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.proto.PTransP2P;
import com.lorneza.protobase.ProtoLog;

public class SendPeerTask extends BaseTask {
	private LoginMgr mLoginMgr;
	private int mFrom = 0;
	private int mTo = 0;
	private byte[] mBuffer = null;
	
	public SendPeerTask(LoginMgr mgr, int from, int to, byte[] msg) {
		super("SendPeerTask");
		mLoginMgr = mgr;
		mFrom = from;
		mTo = to;
		mBuffer = msg;
	}
	
	public void run() {
		super.run();
		
		if (!mLoginMgr.getLoginLink().isConnected()) {
			ProtoLog.error("SendPeerTask.run, not connected yet.");
			return;
		}
		
		ProtoLog.log("SendPeerTask.run");
		PTransP2P req = new PTransP2P();
		req.from = mFrom;
		req.to = mTo;
		req.buf = mBuffer;
		mLoginMgr.getLoginLink().send(req.marshall());
	}
}
