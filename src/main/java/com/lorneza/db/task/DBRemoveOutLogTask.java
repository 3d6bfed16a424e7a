/*
 * Deletes the out-log entry for one user and, if an activity is in the foreground, posts an
 * unhandled-message update flagged to refresh. A uid of zero does nothing.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBRemoveOutLogTask implements Runnable {
	private int mUid = 0;

	public DBRemoveOutLogTask(int uid) {
		mUid = uid;
	}

	@Override
	public void run() {
		if (mUid != 0) {
			ProtoLog.log("DBRemoveOutLogTask.run, uid=" + mUid);
			DBService.getInstance().getOutLogTable().removeOutLogInfo(mUid);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				UIUpdateUnhandleMsgTask task = new UIUpdateUnhandleMsgTask();
				task.setRefresh(true);
		        activity.runOnUiThread(task);
			}
		}
	}

}
