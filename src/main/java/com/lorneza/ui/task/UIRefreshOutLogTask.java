/*
 * Runnable that refreshes the call log fragment and the home tab unread count when the main frame
 * is current. Call setUnread before posting it, or the count passed is 0.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRefreshOutLogTask implements Runnable {

	private int mUnread = 0;

	public UIRefreshOutLogTask() {

	}

	public void setUnread(int unread) {
		this.mUnread = unread;
	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIRefreshOutLogTask.run, view=" + view);

		switch (view) {
		case UIService.UI_VIEW_MAIN_FRAME:
			MainFrame mainFrame = UIService.getInstance().getMainFrame();
			if (mainFrame != null) {
				OutLogFragment fragment = mainFrame.getCallLogFragment();
				if (fragment != null) {
					fragment.updateView();
				}
				// This call sits outside the fragment check, so the count still refreshes when the
				// call log fragment is null.
				mainFrame.refreshHomeTabUnhandledNumber(mUnread);
			}
			break;
		default:
			break;
		}
	}
}
