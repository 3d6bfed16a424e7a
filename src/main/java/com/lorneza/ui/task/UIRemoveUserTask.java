/*
 * Runnable that, only while the call view is current, asks the CallActivity to removeUInfo for one
 * uid. Other views or a null activity leave the screen unchanged.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;

public class UIRemoveUserTask implements Runnable {

	private int mUid = 0;

	/**
	 * Constructor.
	 */
	public UIRemoveUserTask(int uid) {
		this.mUid = uid;
	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		switch (view) {
		case UIService.UI_VIEW_CALL:
			CallActivity callActivity = UIService.getInstance()
					.getCallActivity();
			if (callActivity != null) {
				callActivity.removeUInfo(mUid);
			}
			break;
		default:
			break;
		}
	}

}
