/*
 * Carries the result of a mobile unbind request to the mobile bind info screen, delivering it only
 * when that view is current and its activity exists; in any other view the result is dropped.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.MobileBindInfoActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIUnbindMobileTask implements Runnable{

	private int mRes = 0;
	private int mUid = 0;
	
	public UIUnbindMobileTask(int res, int uid){
		mRes = res;
		mUid = uid;
	}
	
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIUnbindMobileTask.run, view=" + view);
		switch(view){
		case UIService.UI_VIEW_MOBILE_BIND_INFO:
			MobileBindInfoActivity acbinfo = UIService.getInstance().getMobileBindInfoActivity();
			if(acbinfo != null){
				acbinfo.onUnbindRes(mRes, mUid);
			}
			break;
		}

	}

}
