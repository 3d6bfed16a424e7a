/*
 * Runnable that refreshes lists on whichever screen is current. On the match view it calls
 * refreshMatchList on the MatchActivity. On the main frame it refreshes the buddy list fragment
 * with refreshBuddies(1000) and the call log fragment with updateView; each has its own null
 * check, so one missing fragment does not stop the other. Other views are ignored.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyListActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.MatchActivity;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRefreshMatchListTask implements Runnable {

	public UIRefreshMatchListTask() {

	}

	@Override
	public void run() {
		ProtoLog.log("UIRefreshMatchListTask.run");
		int viewId = UIService.getInstance().getViewId();
		if (viewId == UIService.UI_VIEW_MATCH) {
			MatchActivity matchActivity = UIService.getInstance()
					.getMatchActivity();
			if (matchActivity != null) {
				matchActivity.refreshMatchList();
			}
		} else if (viewId == UIService.UI_VIEW_MAIN_FRAME) {
			MainFrame mainFrame = UIService.getInstance().getMainFrame();
			if (mainFrame != null) {
				BuddyListActivity buddyListActivity = mainFrame
						.getBuddyListFragment();
				if (buddyListActivity != null) {
					buddyListActivity.refreshBuddies(1000);
				}
				OutLogFragment callLogActivity = mainFrame
						.getCallLogFragment();
				if (callLogActivity != null) {
					callLogActivity.updateView();
				}
			}
		}
	}
}
