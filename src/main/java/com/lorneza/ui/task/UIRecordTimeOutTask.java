/*
 * Runnable that routes a record time-out to the current screen. On the call view it calls
 * onRecordTimeOut on the CallActivity, and on the main frame it refreshes the call log fragment
 * with updateView. Any other view, or a missing screen object, makes it do nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRecordTimeOutTask implements Runnable {

	/**
	 * Constructor.
	 */
	public UIRecordTimeOutTask() {

	}

	@Override
	public void run() {
		ProtoLog.log("UIStopRecordTask.run");
		int viewId = UIService.getInstance().getViewId();
		if (viewId == UIService.UI_VIEW_CALL) {
			CallActivity callActivity = UIService.getInstance()
					.getCallActivity();
			if (callActivity != null) {
				callActivity.onRecordTimeOut();
			}
		} else if (viewId == UIService.UI_VIEW_MAIN_FRAME) {
			MainFrame mainFrame = UIService.getInstance().getMainFrame();
			if (mainFrame != null) {
				if (mainFrame != null) {
					OutLogFragment fragment = mainFrame.getCallLogFragment();
					if (fragment != null) {
						fragment.updateView();
					}
				}
			}
		}
	}
}
