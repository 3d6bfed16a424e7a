/*
 * Logs the current user off. When the link is connected it sends a logout for the stored uid,
 * waits briefly, clears the stored credentials and closes the link. The listener's onLogoff is
 * called on both paths.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.LoginMyInfo;
import com.lorneza.login.proto.PLogout;
import com.lorneza.protobase.ProtoLog;

public class LogoffTask extends BaseTask {

	private LoginMgr mLoginMgr = null;

	public LogoffTask(LoginMgr mgr){
		super("LogoffTask");
		mLoginMgr = mgr;
	}

	@Override
	public void run() {
		super.run();
		ProtoLog.log("LogoffTask.run.");
		if(!mLoginMgr.getLoginLink().isConnected())
		{
			ProtoLog.log("LoginSDK.logoff, not connected yet.");
			mLoginMgr.getSDK().getListener().onLogoff();
		}
		else
		{
			PLogout req = new PLogout();
			req.uid = LoginMyInfo.getInstance().getUid();
			mLoginMgr.getLoginLink().send(req.marshall());
			try {
				// The 300 ms pause sits between sending the logout and closing the link. An
				// interruption only cuts it short.
				Thread.sleep(300);
			} catch (Exception e) {
				ProtoLog.log("LogoffTask.run, ex = " + e.toString());
			}
			LoginMyInfo.getInstance().setUid(0);
			LoginMyInfo.getInstance().setPassword(null);
			mLoginMgr.getLoginLink().close();
			mLoginMgr.getSDK().getListener().onLogoff();
		}
	}
}
