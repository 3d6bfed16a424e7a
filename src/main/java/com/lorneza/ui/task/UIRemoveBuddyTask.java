/*
 * Runnable that, regardless of the current view, calls removeBuddy(uid) and then
 * filterBuddiesClick on the main frame's buddy list fragment. A null main frame or fragment skips
 * both calls.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyListActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRemoveBuddyTask implements Runnable {

	private int mUid = 0;

	/**
	 * Constructor.
	 */
	public UIRemoveBuddyTask(int uid) {
		this.mUid = uid;
	}

	@Override
	public void run() {
		ProtoLog.log("UIRemoveBuddyTask.run");
		MainFrame mainFrame = UIService.getInstance().getMainFrame();
		if (mainFrame != null) {
			BuddyListActivity fragment = mainFrame.getBuddyListFragment();
			if (fragment != null) {
				fragment.removeBuddy(mUid);
				fragment.filterBuddiesClick();
			}
		}
	}

}
