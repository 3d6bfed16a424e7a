/*
 * Reports a failure to add a buddy for a uid to the current screen. The add-by-uid screen receives
 * the uid, while the new-buddy screen just refreshes.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.AddBuddyUidActivity;
import com.lorneza.activity.BuddyNewActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UINotifyAddBuddyFailTask implements Runnable {
	private int mUid = 0;
	public UINotifyAddBuddyFailTask(int uid) {
		mUid = uid;
	}
	@Override
	public void run() {
		ProtoLog.log("UINotifyAddBuddyFailTask.run, uid=" + mUid);
		// A zero uid returns right after logging, so no view is checked or updated.
		if(mUid == 0) return;
		int view = UIService.getInstance().getViewId();
		switch(view) {
		case UIService.UI_VIEW_BUDDY_ADD_UID:
		{
			AddBuddyUidActivity activity = UIService.getInstance().getAddBuddyUidActivity();
			if(activity != null) activity.onAddBuddyFail(mUid);
		}	
			break;
		case UIService.UI_VIEW_NEW_BUDDY:
			BuddyNewActivity newBuddyActivity = UIService.getInstance().getNewBuddyActivity();
			// This screen gets no uid; it only calls refreshBuddyStatus.
			if(newBuddyActivity != null) newBuddyActivity.refreshBuddyStatus();
		default:
			break;
		}
	}
}
