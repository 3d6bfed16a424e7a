/*
 * Passes a video start-up failure code to the call screen when that screen is the current view. On
 * any other view the failure is dropped.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;

public class UIVideoInitErrorTask implements Runnable{

	private int mReson = 0;
	
	public UIVideoInitErrorTask(int reson) {
		mReson = reson;
	}
	
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		switch (view) {
		case UIService.UI_VIEW_CALL: { // call
			CallActivity callAct = UIService.getInstance().getCallActivity();
			if (null != callAct) {
				callAct.onVideoInitError(mReson);
			}

		}
			break;
		default:
			break;
		}
	}

}
