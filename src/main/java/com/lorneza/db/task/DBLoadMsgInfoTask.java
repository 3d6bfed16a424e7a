/*
 * Works like the group loader but keyed by a user id: MsgLogService always receives the stored
 * map, and the history screen gets the same map only when an activity is active, on its UI thread.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UILoadMsgLogTask;

import java.util.HashMap;

/**
 * Loads one user's stored messages into MsgLogService and hands them to the history log screen.
 */
public class DBLoadMsgInfoTask implements Runnable {
	private int mUid = 0;

	public DBLoadMsgInfoTask(int uid) {
		mUid = uid;
	}

	@Override
	public void run() {
		// msgs must be non-null here, because size() is called on it in the next line.
		HashMap<String, MsgInfo> msgs = DBService.getInstance().getMsgTable().loadMsgs(mUid);
		ProtoLog.log("DBLoadMsgInfoTask.run, uid=" + mUid + ", size=" + msgs.size());
		// The service gets the map even when no activity is active; in that case only the screen
		// update is skipped.
		MsgLogService.getInstance().onMsgsLoad(msgs, mUid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.runOnUiThread(new UILoadMsgLogTask(msgs, mUid));
		}
	}
}
