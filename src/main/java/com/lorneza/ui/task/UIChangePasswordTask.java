/*
 * Hands the result code of a password change to the change-password screen's changePswRes,
 * provided that screen is current when the task runs and its activity is not null.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.ChangePasswordActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIChangePasswordTask implements Runnable{
	private int mRes = 0;
	public UIChangePasswordTask(int res){
		mRes = res;
	}
	@Override
	public void run() {
		ProtoLog.log("UIChangePasswordTask.run");
		int viewid = UIService.getInstance().getViewId();
		switch(viewid){
		case UIService.UI_VIEW_CHANGE_PASSWORD:{ // change password view
			ChangePasswordActivity activity = UIService.getInstance().getChangePasswordActivity();
			// Without braces, the null check guards only the next line.
			if(null != activity)
				activity.changePswRes(mRes);
		}
			break;
		default:
			break;
		}
	}

}
