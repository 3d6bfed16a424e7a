/*
 * Runnable that calls refreshHistoryList(false) on the buddy history screen. It does so only when
 * the history log view is current and the open BuddyLogActivity reports the same uid this task was
 * built with; any mismatch skips the refresh.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRemoveBuddyNewTask implements Runnable {

	private int mUid = 0;

	public UIRemoveBuddyNewTask(int uid) {
		this.mUid = uid;
	}

	@Override
	public void run() {
		ProtoLog.log("UIRemoveBuddyNewTask.run");
		int view = UIService.getInstance().getViewId();
		if (view == UIService.UI_VIEW_BUDDY_HISTORY_LOG) {
			BuddyLogActivity buddyLogActivity = UIService.getInstance()
					.getBuddyHistoryLogActivity();
			if (buddyLogActivity != null) {
				if (buddyLogActivity.getUid() == mUid) {
					buddyLogActivity.refreshHistoryList(false);
				}
			}
		}
	}
}
