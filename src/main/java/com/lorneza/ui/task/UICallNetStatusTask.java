/*
 * Forwards a network status value to the call screen's onNetStatus when UIService reports the call
 * view as current and its activity is registered; otherwise the value is discarded.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;

public class UICallNetStatusTask implements Runnable{
	private int mStatus = 0;
	
	public UICallNetStatusTask(int status){
		mStatus = status;
	}
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		switch(view){
		case UIService.UI_VIEW_CALL:{ // call view
			CallActivity activity = UIService.getInstance().getCallActivity();
			if(null != activity){
				activity.onNetStatus(mStatus);
			}
		}break;
		default:
			break;
		}
	}
	
}
