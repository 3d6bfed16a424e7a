/*
 * Joins an existing session as callee at a given proxy address. run checks that status is NONE and
 * stores sid and uid in ProtoMyInfo. It registers the user with the mobile number, sets the callee
 * role and JOINING status, and logs into the proxy. It then posts a 2000 ms TimerTask with this
 * task as listener. A status other than NONE gets code 9 through onJoinSession.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;
import com.lorneza.medianet.MNetSDK;
import com.lorneza.medianet.MNetStatus;
import com.lorneza.medianet.utils.ITimerListener;
import com.lorneza.medianet.utils.TimerID;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.protobase.ProtoUInfoMgr;

public class JoinTask extends MNetTask implements ITimerListener {

	private MNetMgr mMgr = null;

	private String mStrIP = null;
	private short mPort = 0;
	private int mSid = 0;
	private int mUid = 0;
	private String mMobile = null;
	
	public JoinTask(MNetMgr mgr, String ip, short port, int sid, int uid, String mobile) {
		super("JoinTask");
		mMgr = mgr;
		mStrIP = ip;
		mPort = port;
		mSid = sid;
		mUid = uid;
		mMobile = mobile;
	}

	public void run() {
		super.run();

		ProtoLog.log("JoinTask.run, ip=" + mStrIP + ", sid=" + mSid + ", uid=" + mUid);

		if (mMgr.getStatus().getStatus() != MNetStatus.eStatus.NONE) {
			ProtoLog.error("JoinTask.run, status=" + mMgr.getStatus().getStatus());
			mMgr.getListener().onJoinSession(9, mStrIP, mPort, mSid);
			return;
		}

		ProtoMyInfo.getInstance().setSid(mSid);
		ProtoMyInfo.getInstance().setUid(mUid);
		ProtoUInfo uinfo = new ProtoUInfo();
		uinfo.uid = mUid;
		uinfo.mobile = mMobile;
		ProtoUInfoMgr.getInstance().addUInfo(uinfo);
		

		mMgr.getStatus().setRoler(MNetSDK.ROLER_CALLEE);
		mMgr.getStatus().setStatus(MNetStatus.eStatus.JOINING);
		
		mMgr.loginMProxy(mStrIP, mPort);

		// TimerTask receives this task as its ITimerListener along with 2000 ms, and it is posted
		// with the same delay.
		TimerTask task = new TimerTask(TimerID.TIMER_CALL_JOINING, mMgr, this, 2000);
		mMgr.getWorker().post(task, 2000);
	}
	
	@Override
	public void onTimer(TimerID id) {		
	}

	@Override
	public void onTimeout(TimerID id) {
		// On timeout, onJoinSession reports code 10 with the original address and sid.
		ProtoLog.error("JoinTask.onTimeout, join session time out, return RES_REJECT.");
		mMgr.getListener().onJoinSession(10, mStrIP, mPort, mSid);
	}
}
