/*
 * Carries a bind-check result and mobile number from construction to run. On run, it hands them to
 * the verify-bind screen, but only when UIService reports that view as current and its activity is
 * registered; otherwise the result is dropped.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;
import com.lorneza.activity.VerifyBindActivity;
import com.lorneza.protobase.ProtoLog;

public class UIBindCheckTask implements Runnable{
	private int mRes = 0;
	private String mMobile = null;

	public UIBindCheckTask(int res, String mobile) {
		mRes = res;
		mMobile = mobile;
	}
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIBindCheckTask.run, view=" + view);
		switch (view) {
		case UIService.UI_VIEW_VERIFY_BIND: { // verify bind view
			VerifyBindActivity activity = UIService.getInstance().getVerifyBindActivity();
			if (null != activity) {
				activity.onBindCheckRes(mRes, mMobile);
			}
		}
			break;
		default:
			break;
		}
	}

}
