/*
 * Times one login attempt and queues a report of it with user, device and network details.
 */
package com.lorneza.login;

import com.lorneza.login.task.ReportLoginTask;
import com.lorneza.protobase.ProtoLPWorker;

public class LoginStat {

	private LoginMgr mLoginMgr;
	private long mStartLogin;
	private long mStopLogin;

	public LoginStat(LoginMgr mgr) {
		mLoginMgr = null;

		mStartLogin = 0;
		mStopLogin = 0;

		mLoginMgr = mgr;
	}

	public void onStartLogin() {
		mStartLogin = System.currentTimeMillis();
	}

	public void onStopLogin() {
		mStopLogin = System.currentTimeMillis();
	}

	/**
	 * Duration is stop minus start: 5000 and 7300 give 2300. It goes negative if onStopLogin was
	 * not called after the latest onStartLogin.
	 */
	public void reportLogin() {
		ReportLoginTask reportLoginTask = new ReportLoginTask(mLoginMgr,
				LoginMyInfo.getInstance().getUid(), mLoginMgr.getVersion(),
				mStartLogin, (int) (mStopLogin - mStartLogin), LoginMyInfo
						.getInstance().getDevice(), LoginMyInfo.getInstance()
						.getDeviceModel(), mLoginMgr.getNetType(), mLoginMgr
						.getIspType());
		ProtoLPWorker.getInstance().post(reportLoginTask, 10 * 1000);
	}
}
