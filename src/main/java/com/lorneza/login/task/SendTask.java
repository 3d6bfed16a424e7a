/*
 * Writes an already-encoded buffer to the login link as is, with no wrapping; when the link is not
 * connected it only logs and drops the buffer.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.protobase.ProtoLog;

public class SendTask extends BaseTask {
	private LoginMgr mLoginMgr;
	private byte[] mBuffer = null;
	
	public SendTask(LoginMgr mgr, byte[] msg) {
		super("SendTask");
		mLoginMgr = mgr;
		mBuffer = msg;
	}
	
	public void run() {
		super.run();
		
		if (!mLoginMgr.getLoginLink().isConnected()) {
			ProtoLog.error("SendTask.run, not connected yet.");
			return;
		}
		
		mLoginMgr.getLoginLink().send(mBuffer);
	}
}
