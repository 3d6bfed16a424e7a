/*
 * Wraps a payload in a PTransUp tagged with the short svid and a user id, then writes the
 * marshalled bytes to the login link. If the link is not connected, the run logs and returns
 * without sending or retrying.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.proto.PTransUp;
import com.lorneza.protobase.ProtoLog;

public class SendTransTask extends BaseTask {
	private LoginMgr mLoginMgr = null;
	private short mSvid = 0;
	private int mUid = 0;
	private byte[] mBuffer = null;
	
	public SendTransTask(LoginMgr mgr, short svid, int uid, byte[] msg) {
		super("SendTransTask");
		mLoginMgr = mgr;
		mSvid = svid;
		mUid = uid;
		mBuffer = msg;
	}
	
	public void run() {
		super.run();
		
		if (!mLoginMgr.getLoginLink().isConnected()) {
			ProtoLog.error("SendTransTask.run, not connected yet.");
			return;
		}
		
		PTransUp req = new PTransUp();
		req.svid = mSvid;
		req.uid = mUid;
		req.buf = mBuffer;
		mLoginMgr.getLoginLink().send(req.marshall());
	}
}
