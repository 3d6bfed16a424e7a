/*
 * Calls onPhotoWallSetRes, with no arguments, on the self-info or self-setting screen, whichever
 * is current and exists. Neither screen receives a result code, and other views ignore the task.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.SelfSettingActivity;
import com.lorneza.activity.UIService;

public class UIPhotoWallChangesSubmitFailedTask implements Runnable {

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		switch(view){
		case UIService.UI_VIEW_SELF_INFO:{
			SelfInfoActivity selfInfoActivity = UIService.getInstance().getSelfInfoActivity();
			if(selfInfoActivity!= null)selfInfoActivity.onPhotoWallSetRes();
		}
			break;
		case UIService.UI_VIEW_SELF_SETTING:
			SelfSettingActivity selfSettingActivity = UIService.getInstance().getSelfSettingActivity();
			if(selfSettingActivity != null) selfSettingActivity.onPhotoWallSetRes();
			break;
		default :
			break;
		}
	}

}
