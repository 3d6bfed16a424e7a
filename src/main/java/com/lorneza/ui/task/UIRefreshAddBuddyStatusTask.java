/*
 * Runnable that asks the BuddyNewActivity from UIService to refreshBuddyStatus, but only while the
 * add-buddy-by-uid view is current. A null activity or any other view makes it a no-op.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyNewActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRefreshAddBuddyStatusTask implements Runnable {

	public UIRefreshAddBuddyStatusTask() {

	}

	@Override
	public void run() {
		ProtoLog.log("UIRefreshAddBuddyStatusTask.run");
		int viewId = UIService.getInstance().getViewId();
		if (viewId == UIService.UI_VIEW_BUDDY_ADD_UID) {
			BuddyNewActivity buddyNewActivity = UIService.getInstance()
					.getNewBuddyActivity();
			if (buddyNewActivity != null) {
				buddyNewActivity.refreshBuddyStatus();
			}
		}
	}
}
