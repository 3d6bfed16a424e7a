/*
 * Calls onBtnBack on the feedback screen when that view is current and its activity is registered,
 * so code outside the screen can trigger its back action.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.FeedBackActivity;
import com.lorneza.activity.UIService;

public class UIFeedBackTask implements Runnable{
	public UIFeedBackTask(){
	}
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		switch(view){
		case UIService.UI_VIEW_FEEDBACK:{ // feedback view
			FeedBackActivity activity = UIService.getInstance().getFeedBackActivity();
			if(null != activity){
				activity.onBtnBack();
			}
		}
			break;
		default:
			break;
		}
	}

}
