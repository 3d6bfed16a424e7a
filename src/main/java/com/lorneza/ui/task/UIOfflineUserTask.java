/*
 * Passes a uid to the call screen's onOfflineUser, but only when the call view is current and its
 * activity exists. Every other view is ignored.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;

public class UIOfflineUserTask implements Runnable {
	private int mUid = 0;
	public UIOfflineUserTask(int uid) {
		mUid = uid;
	}
	
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		switch (view) {
		case UIService.UI_VIEW_CALL:			
			CallActivity callActivity = UIService.getInstance().getCallActivity();
			if(callActivity != null) callActivity.onOfflineUser(mUid);
			break;			
		default:
			break;
		}
	}
}
