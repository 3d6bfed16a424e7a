/*
 * Wraps a payload in a PTransUpGrp tagged with a user id and a group id and writes the marshalled
 * bytes to the login link. A disconnected link ends the run after a log line; nothing is queued or
 * retried.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.proto.PTransUpGrp;
import com.lorneza.protobase.ProtoLog;

public class SendTransGrpTask extends BaseTask {
	private LoginMgr mLoginMgr = null;
	private int mUid = 0;
	private long mGid = 0;
	private byte[] mBuffer = null;

	public SendTransGrpTask(LoginMgr mgr, int uid, long gid, byte[] msg) {
		super("SendTransGrpTask");
		mLoginMgr = mgr;
		mUid = uid;
		mGid = gid;
		mBuffer = msg;
	}

	public void run() {
		super.run();

		if (!mLoginMgr.getLoginLink().isConnected()) {
			ProtoLog.error("SendTransTask.run, not connected yet.");
			return;
		}

		PTransUpGrp req = new PTransUpGrp();
		req.uid = mUid;
		req.gid = mGid;
		req.buf = mBuffer;
		mLoginMgr.getLoginLink().send(req.marshall());
	}
}
