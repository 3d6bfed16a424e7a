/*
 * Carries the result of a mobile bind with its uid and number. On run, it delivers them to the
 * verify-bind activity, but only when UIService says that view is showing and the activity is not
 * null.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;
import com.lorneza.activity.VerifyBindActivity;
import com.lorneza.protobase.ProtoLog;

public class UIBindMobileTask implements Runnable{
	private int mRes = 0;
	private int mUid = 0;
	private String mMobile = null;

	public UIBindMobileTask(int res, int uid, String mobile) {
		mRes = res;
		mUid = uid;
		mMobile = mobile;
	}
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIBindMobileTask.run, view=" + view);
		switch (view) {
		case UIService.UI_VIEW_VERIFY_BIND: { // verify bind view
			VerifyBindActivity activity = UIService.getInstance().getVerifyBindActivity();
			if (null != activity) {
				// The argument order differs from the constructor: the mobile number comes before
				// the uid here.
				activity.onBindRes(mRes, mMobile, mUid);
			}
		}
			break;
		default:
			break;
		}
	}

}
