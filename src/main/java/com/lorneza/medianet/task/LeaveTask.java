/*
 * Tears down a session by sending the leave request and closing the proxy, then clearing status,
 * user info and timers. Only LEAVE_REASON_USER calls onLeaveSession; any other reason clears state
 * without a callback.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;
import com.lorneza.medianet.utils.TimerMgr;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfoMgr;

public class LeaveTask extends MNetTask {
	private MNetMgr mMgr = null;
	private int mSid = 0;
	private int mReason = 0;

	public LeaveTask(MNetMgr mgr, int sid, int reason) {
		super("LeaveTask");
		mMgr = mgr;
		mSid = sid;
		mReason = reason;
	}

	public void run() {
		super.run();
		
		ProtoLog.log("LeaveTask.run. mSid = " + mSid);
		
		// Runs before closeMProxy and the clears below, so it still sees the current session
		// state.
		mMgr.getReqHelper().leaveSession();
		mMgr.closeMProxy();
		mMgr.getStatus().clear();
		ProtoUInfoMgr.getInstance().clear();
		TimerMgr.getInstance().clear();

		if (mReason == ProtoConst.SessionLeaveReason.LEAVE_REASON_USER) {
			mMgr.getListener().onLeaveSession(mSid, mReason);
		}
	}
}
