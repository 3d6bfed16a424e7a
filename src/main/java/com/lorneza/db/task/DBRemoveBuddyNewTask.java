/*
 * Runs off the UI thread: deletes the row first, then posts the uid to the active activity's UI
 * thread so the screen drops that user's entry; with no active activity only the row is removed.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIRemoveBuddyNewTask;

/**
 * Drops one user's new-buddy entry (an ignored invite) and refreshes that user's history log.
 */
public class DBRemoveBuddyNewTask implements Runnable {
	private int mUid = 0;

	public DBRemoveBuddyNewTask(int uid) {
		mUid = uid;
	}

	@Override
	public void run() {
		ProtoLog.log("DBRemoveBuddyNewTask.run, uid=" + mUid);
		DBService.getInstance().getBuddyNewTable().removeBuddyNew(mUid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			// The UI task runs after the delete, so a screen that reloads sees the entry already
			// gone.
			activity.runOnUiThread(new UIRemoveBuddyNewTask(mUid));
		}
	}
}
