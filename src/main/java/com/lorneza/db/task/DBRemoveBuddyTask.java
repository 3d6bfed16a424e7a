/*
 * Deletes the buddy's row through the buddy table and flags the buddy list dirty, then posts
 * UIRemoveBuddyTask to the active activity's UI thread.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIRemoveBuddyTask;

/**
 * Deletes one buddy and takes it off the buddy list.
 */
public class DBRemoveBuddyTask implements Runnable {
	private int mUid = 0;

	public DBRemoveBuddyTask(int uid) {
		mUid = uid;
	}

	@Override
	public void run() {
		// A uid of 0 skips everything, including the log line.
		if (mUid != 0) {
			ProtoLog.log("DBRemoveBuddyTask.run, uid=" + mUid);
			DBService.getInstance().getBuddyTable().removeBuddy(mUid);
			// Set after the delete, so the dirty flag only goes up once the stored buddies have
			// changed.
			DBService.getInstance().setBuddyListDirty(true);
			// With no active activity, no UI update is posted, but the database change still
			// stands.
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null) {
				activity.runOnUiThread(new UIRemoveBuddyTask(mUid));
			}
		}
	}
}
