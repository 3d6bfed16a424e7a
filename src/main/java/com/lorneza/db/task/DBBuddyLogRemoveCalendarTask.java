/*
 * Deletes the calendar entry for a uid at a given stamp, then posts a buddy-log refresh to the
 * active activity on the UI thread. Unlike the buddy-card removal, it doesn't mark the call log
 * dirty.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIUpdateBuddyLogTask;

public class DBBuddyLogRemoveCalendarTask implements Runnable {
	
	private int mUid;
	private long mStamp ;
	
	public DBBuddyLogRemoveCalendarTask(int uid, long stamp) {
		this.mUid = uid;
		this.mStamp = stamp;
	}

	@Override
	public void run() {
		ProtoLog.log("DBBuddyLogRemoveCalendarTask.run");
		
		DBService.getInstance().getCalendarTable().removeCalendar(mUid, mStamp);
		
		//更新视图
		UIUpdateBuddyLogTask task = new UIUpdateBuddyLogTask();
		// With no active activity, the refresh is dropped.
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.runOnUiThread(task);
		}
	}
}
