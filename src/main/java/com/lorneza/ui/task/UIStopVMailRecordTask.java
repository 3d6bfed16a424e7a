/*
 * Runnable that, while the history log view is current, calls onCallIn on the BuddyLogActivity
 * from UIService. Any other view or a null activity leaves it doing nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIStopVMailRecordTask implements Runnable {

	public UIStopVMailRecordTask() {

	}

	@Override
	public void run() {
		ProtoLog.log("UIStopVMailRecordTask.run");
		if (UIService.getInstance().getViewId() == UIService.UI_VIEW_BUDDY_HISTORY_LOG) {
			BuddyLogActivity buddyLogActivity = UIService.getInstance()
					.getBuddyHistoryLogActivity();
			if (buddyLogActivity != null) {
				buddyLogActivity.onCallIn();
			}
		}
	}
}
