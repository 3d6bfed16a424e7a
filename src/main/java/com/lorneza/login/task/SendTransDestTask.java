/*
 * Wraps a payload in a PTransPlatDest carrying the long destination id and sends the marshalled
 * bytes on the login link. When the link is down it logs and returns, so the payload is lost
 * rather than queued.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.proto.PTransPlatDest;
import com.lorneza.protobase.ProtoLog;

public class SendTransDestTask extends BaseTask {
	private LoginMgr mLoginMgr = null;
	private long mDestid = 0;
	private byte[] mBuffer = null;
	
	public SendTransDestTask(LoginMgr mgr, long dest, byte[] msg) {
		super("SendTransTask");
		mLoginMgr = mgr;
		mDestid = dest;
		mBuffer = msg;
	}
	
	public void run() {
		super.run();
		
		if (!mLoginMgr.getLoginLink().isConnected()) {
			ProtoLog.error("SendTransTask.run, not connected yet.");
			return;
		}
		
		PTransPlatDest req = new PTransPlatDest();
		req.dest_id = mDestid;
		req.buf = mBuffer;
		mLoginMgr.getLoginLink().send(req.marshall());
	}
}
