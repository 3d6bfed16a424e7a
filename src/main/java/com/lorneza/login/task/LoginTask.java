/*
 * Starts a login on the manager's link when the current status allows it and records the new
 * status.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.LoginSDK;
import com.lorneza.protobase.ProtoLog;

public class LoginTask extends BaseTask {

	private LoginMgr mLoginMgr = null;
	private int mUid = 0;

	public LoginTask(LoginMgr sdk, int uid) {
		super("LoginTask");
		mLoginMgr = sdk;
		mUid = uid;
	}

	@Override
	public void run() {
		super.run();
		int status = mLoginMgr.getStatus();
		ProtoLog.log("LoginTask.run, uid/status=" + mUid + "/" + status);
		// If the user is already logged in or logging in, there is nothing to do.
		if (status == LoginSDK.STATUS_LOGINED ||
			status == LoginSDK.STATUS_LOGINING) {
			ProtoLog.log("LoginTask.run, already loginging, status=" + status);
			return;
		}
		// Any status other than connected or login-failed is treated as inconsistent: the link is
		// closed and the status is reset to INIT.
		if (status != LoginSDK.STATUS_CONNECTED &&
			status != LoginSDK.STATUS_LOGIN_FAILED) {
			ProtoLog.error("LoginTask.run, status!=STATUS_CONNECTED, something is wrong, status=" + status);
			mLoginMgr.getLoginLink().close();
			mLoginMgr.setStatus(LoginSDK.STATUS_INIT);
			return;
		}

		// A refused start sets LOGIN_FAILED and stops the login on the link.
		if (mLoginMgr.getLoginLink().startLogin()) {
			mLoginMgr.setStatus(LoginSDK.STATUS_LOGINING);
		} else {
			mLoginMgr.setStatus(LoginSDK.STATUS_LOGIN_FAILED);
			mLoginMgr.getLoginLink().stopLogin();
		}
    }
}
