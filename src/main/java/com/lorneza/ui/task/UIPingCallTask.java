/*
 * Tells the call screen about a ping call, but only when it is the current view and its activity
 * exists; otherwise the task does nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;

public class UIPingCallTask implements Runnable {
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		if(viewId == UIService.UI_VIEW_CALL) {
			CallActivity activity = UIService.getInstance().getCallActivity();
			if( activity != null) activity.onPingCall();
		}
	}
}
