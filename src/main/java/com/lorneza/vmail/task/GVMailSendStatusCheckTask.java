/*
 * Self-rescheduling checker. While not stopped, each run asks LoginMgr to check group voice mail
 * send status and IM text send timeouts, then posts itself back on ProtoLPWorker 5 seconds later.
 */
package com.lorneza.vmail.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.protobase.ProtoLPWorker;

public class GVMailSendStatusCheckTask implements Runnable {
	private LoginMgr mLoginMgr = null;
	private boolean mStopped = false;
	
	public GVMailSendStatusCheckTask(LoginMgr loginMgr) {
		mLoginMgr = loginMgr;
	}
	
	public void start() {
		mStopped = false;
	}
	
	public void stop() {
		mStopped = true;
	}
	
	@Override
	public void run() {
		// stop only blocks the next pass; start clears the flag but posts nothing, so the task
		// must be posted to begin.
		if (!mStopped) {
			mLoginMgr.checkGVMailSendStatus();
			mLoginMgr.checkIMTextSendTimeOut();
			
			ProtoLPWorker.getInstance().post(this, 5*1000);
		}
	}
}
