/*
 * Runnable that, while the main frame is current, refreshes the call log fragment with updateView
 * and asks the main frame to refresh the home tab's unhandled number.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRemoveCalllogItemTask implements Runnable {

	/**
	 * Constructor.
	 */
	public UIRemoveCalllogItemTask() {

	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIRemoveCalllogItemTask.run, view=" + view);

		switch (view) {
		case UIService.UI_VIEW_MAIN_FRAME:
			MainFrame mainFrame = UIService.getInstance().getMainFrame();
			if (mainFrame != null) {
				OutLogFragment fragment = mainFrame.getCallLogFragment();
				if (fragment != null) {
					fragment.updateView();
				}
				// This sits outside the fragment null check, so the tab number is refreshed even
				// when the call log fragment is null.
				mainFrame.refreshTabUnhandledNumber(MainFrame.TAB_ITEM_HOME);
			}
			break;
		default:
			break;
		}
	}
}
