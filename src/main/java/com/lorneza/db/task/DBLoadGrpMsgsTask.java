/*
 * Runs off the UI thread and passes one map to two places: MsgLogService always gets it, and the
 * group log screen gets the same map only when an activity is active, through a task posted to
 * that activity's UI thread.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UILoadGrpMsgLogTask;

import java.util.HashMap;

/**
 * Loads one group's stored messages into MsgLogService and hands them to the group log screen.
 */
public class DBLoadGrpMsgsTask implements Runnable {
	private long mGid = 0;

	public DBLoadGrpMsgsTask(long gid) {
		mGid = gid;
	}

	@Override
	public void run() {
		// msgs must be non-null here, since the log line below calls size() on it.
		HashMap<String, GrpMsgInfo> msgs = DBService.getInstance().getGrpMsgTable().loadGrpMsgs(mGid);
		ProtoLog.log("DBLoadGrpMsgsTask.run, gid=" + mGid + ", size=" + msgs.size());
		// The service is fed before the activity check, so it holds the messages even when no
		// screen is there to show them.
		MsgLogService.getInstance().onGrpMsgsLoad(msgs, mGid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.runOnUiThread(new UILoadGrpMsgLogTask(msgs, mGid));
		}
	}
}
