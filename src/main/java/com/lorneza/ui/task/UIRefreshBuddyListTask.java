/*
 * Runnable that refreshes the main frame's buddy list fragment with refreshBuddies(1000) without
 * checking the current view id. It returns quietly when either the main frame or the fragment is
 * null.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyListActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRefreshBuddyListTask implements Runnable {

	/**
	 * Constructor.
	 */
	public UIRefreshBuddyListTask() {

	}

	@Override
	public void run() {
		ProtoLog.log("UIRefreshBuddyListTask.run");
		MainFrame mainFrame = UIService.getInstance().getMainFrame();
		if (mainFrame != null) {
			BuddyListActivity fragment = mainFrame.getBuddyListFragment();
			if (fragment != null) {
				fragment.refreshBuddies(1000);
			}
		}
	}
}
