/*
 * Asks the call screen to redraw through updateView. The task carries no data, so the screen shows
 * whatever state it already holds. Nothing happens unless the call view is current.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UICallViewUpdateTask implements Runnable{
	
	public UICallViewUpdateTask(){
	}
	@Override
	public void run() {
		ProtoLog.log("UICallViewUpdateTask.run");
		int view = UIService.getInstance().getViewId();
		switch(view){
		case UIService.UI_VIEW_CALL:{ // call view
			CallActivity activity = UIService.getInstance().getCallActivity();
			if(null != activity){
				activity.updateView();
			}
		}break;
		default:
			break;
		}
	}
	
}
