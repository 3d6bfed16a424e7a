/*
 * Asks the group log screen to reload its contents from the database, only while the group log is
 * the current view and its activity exists.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIUpdateGroupLogTask implements Runnable{

	@Override
	public void run() {
		ProtoLog.log("UIUpdateGroupLogTask.run");
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_GROUP_LOG:
			{
				GroupLogActivity log = UIService.getInstance().getGroupLogActivity();
				if(log != null){
					log.updateViewByDB();
				}
			}
			break;
		}

	}

}
