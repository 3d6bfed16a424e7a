/*
 * Notifies the self-setting screen of a logoff, but only when it is the current view and its
 * activity exists. Every other view falls out of the switch, so the event is only logged.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.SelfSettingActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UILogoffTask implements Runnable {	
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UILogoffTask.run, viewId = " + viewId);
		switch (viewId) {
			case UIService.UI_VIEW_SELF_SETTING: 
				SelfSettingActivity activity = UIService.getInstance().getSelfSettingActivity();
				if(activity != null) activity.onLogoff();
				break;
		}
	}
}
