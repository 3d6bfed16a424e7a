/*
 * Tells the call screen that a video invitation arrived, but only while the call view is current.
 * Otherwise the event is dropped.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;

public class UIVideoInvitedTask implements Runnable{

	
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		switch (view) {
		case UIService.UI_VIEW_CALL: { // call
			CallActivity callAct = UIService.getInstance().getCallActivity();
			if (null != callAct) {
				callAct.onVideoInvite();
			}

		}
			break;
		default:
			break;
		}
	}

}
