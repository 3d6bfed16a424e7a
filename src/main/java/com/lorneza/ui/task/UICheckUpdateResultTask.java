/*
 * Refreshes the about screen through updateView when that view is current and its activity is
 * registered. The task carries no data of its own.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.AboutActivity;
import com.lorneza.activity.UIService;

public class UICheckUpdateResultTask implements Runnable{
	public UICheckUpdateResultTask(){
	}
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_ABOUT:{ // about view
			AboutActivity activity = UIService.getInstance().getAboutActivity();
			if(null != activity){
				activity.updateView();
			}
		}
			break;
		default:
			break;
		}
	}

}
