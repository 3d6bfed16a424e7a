/*
 * Asks the buddy history log screen to reload its contents from the database, but only while that
 * screen is the current view and its activity exists.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIUpdateBuddyLogTask implements Runnable{

	@Override
	public void run() {
		ProtoLog.log("UIUpdateBuddyLogTask.run");
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG:
			{
				BuddyLogActivity log = UIService.getInstance().getBuddyHistoryLogActivity();
				if(log != null){
					log.updateViewByDB();
				}
			}
			break;
		}
	}

}
