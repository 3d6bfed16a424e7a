/*
 * Delivers the accepted or refused result of a video start request to the call screen if it is the
 * current view. Other views ignore it.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;

public class UIVideoStartResTask implements Runnable{

	private boolean mAccept = false;
	
	public UIVideoStartResTask(boolean accept) {
		mAccept = accept;
	}
	
	@Override
	public void run() {

		int view = UIService.getInstance().getViewId();
		switch (view) {
		case UIService.UI_VIEW_CALL: { // call
			CallActivity callAct = UIService.getInstance().getCallActivity();
			if (null != callAct) {
				callAct.onVideoStartRes(mAccept);
			}

		}
			break;
		default:
			break;
		}
	}

}
