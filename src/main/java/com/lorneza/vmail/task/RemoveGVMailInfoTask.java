/*
 * Deferred action that logs, then removes the group voice mail info for the vid captured at
 * construction from the given LoginMgr.
 */
package com.lorneza.vmail.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.protobase.ProtoLog;

public class RemoveGVMailInfoTask implements Runnable {
	private LoginMgr mLoginMgr = null;
	private long mVid = 0;
	
	public RemoveGVMailInfoTask(LoginMgr loginMgr, long vid) {
		mLoginMgr = loginMgr;
		mVid = vid;
	}
	
	@Override
	public void run() {
		ProtoLog.log("RemoveGVMailInfoTask.run, vid=" + mVid);
		mLoginMgr.removeGVMailInfo(mVid);
	}
}
