/*
 * Tells the call screen to stop video, always passing false, while the call view is current.
 * Elsewhere nothing happens.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;

public class UIVideoStopTask implements Runnable{

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		switch (view) {
		case UIService.UI_VIEW_CALL: { // call
			CallActivity callAct = UIService.getInstance().getCallActivity();
			if (null != callAct) {
				callAct.onVideoStop(false);
			}

		}
			break;
		default:
			break;
		}
	}

}
