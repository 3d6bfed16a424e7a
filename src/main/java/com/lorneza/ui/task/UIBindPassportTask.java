/*
 * Delivers a passport bind result, with its uid and passport, to whichever of three screens
 * UIService reports as current: self info, safety setting or passport bind. Each branch looks up
 * its own activity and calls onBindPassportRes with the same arguments. Any other view, or a null
 * activity, drops the result.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.PassportBindActivity;
import com.lorneza.activity.SafetySettingActivity;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIBindPassportTask implements Runnable{
	private int mRes = 0;
	private int mUid = 0;
	private String mPassport = null;

	public UIBindPassportTask(int res, int uid, String passport) {
		mRes = res;
		mUid = uid;
		mPassport = passport;
	}
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIBindPassportTask.run, view=" + view);
		// The view id is read when the task runs, not when it is built, so the result goes to the
		// screen that is current at run time.
		switch (view) {
		case UIService.UI_VIEW_SELF_INFO: { // self info view
			 SelfInfoActivity activity = UIService.getInstance().getSelfInfoActivity();
			 if (null != activity) {
				 activity.onBindPassportRes(mRes, mUid, mPassport);
			}
		}
			break;
		case UIService.UI_VIEW_SAFETY_SETTING: { // safety setting view
			SafetySettingActivity activity = UIService.getInstance().getSafetySettingActivity();
			if (null != activity) {
				activity.onBindPassportRes(mRes, mUid, mPassport);
			}
		}
			break;
		case UIService.UI_VIEW_PASSPORT: { // passport bind view
			PassportBindActivity activity = UIService.getInstance().getPassportActivity();
			if (null != activity) {
				activity.onBindPassportRes(mRes, mUid ,mPassport);
			}
		}
			break;
		default:
			break;
		}
	}

}
