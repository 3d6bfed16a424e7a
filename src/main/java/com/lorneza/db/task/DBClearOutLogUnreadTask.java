package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

/**
 * Sets the unread count of one user's out-log entry to zero and refreshes the unhandled counts.
 */
public class DBClearOutLogUnreadTask implements Runnable {
	private int mUid = 0;

	public DBClearOutLogUnreadTask(int uid) {
		mUid = uid;
	}

	@Override
	public void run() {
		ProtoLog.log("DBClearOutLogUnreadTask.run, uid=" + mUid);
		DBService.getInstance().getOutLogTable().clearUnread(mUid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.runOnUiThread(new UIUpdateUnhandleMsgTask());
		}
	}
}
