/*
 * Deletes one buddy card identified by sstamp, peer and uid and marks the call log dirty. It then
 * posts a buddy-log refresh to the active activity, if there is one.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIUpdateBuddyLogTask;

public class DBBuddyCardRemoveTask implements Runnable {
	
	private long		mSstamp = 0;
	private int			mPeer = 0;
	private int			mUid = 0;
	
	public DBBuddyCardRemoveTask(long sstamp, int peer, int uid) {

		mSstamp = sstamp;
		mUid = uid;
		mPeer = peer;
	}

	@Override
	public void run() {
		ProtoLog.log("DBBuddyLogRemoveCalendarTask.run");
		
		DBService.getInstance().getBuddyCardTable().removeBuddyCard(mSstamp, mPeer, mUid);
		DBService.getInstance().setCallLogDirty(true);
		
		//更新视图
		UIUpdateBuddyLogTask task = new UIUpdateBuddyLogTask();
		// The refresh is skipped when no activity is active.
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.runOnUiThread(task);
		}
	}
}
