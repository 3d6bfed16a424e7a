/*
 * Runnable that delivers a verification-code result, with the mobile number and code it applies
 * to, to the screen that asked for it. The view id picks the target: the register entry view gets
 * RegisterEntryActivity.onVerifyCodeRes, and the verify-bind view gets
 * VerifyBindActivity.onVerifyCodeRes. Both receive the same three values. Any other view, or a
 * null activity, drops the result.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.RegisterEntryActivity;
import com.lorneza.activity.UIService;
import com.lorneza.activity.VerifyBindActivity;
import com.lorneza.protobase.ProtoLog;

public class UIRegCodeResTask implements Runnable {

	private int mRes = 0;
	private String mMobile = null;
	private String mCode = null;

	public UIRegCodeResTask(int res, String mobile, String code) {
		this.mRes = res;
		this.mMobile = mobile;
		this.mCode = code;
	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIRegCodeResTask.run, view=" + view);
		switch (view) {
		case UIService.UI_VIEW_REG_ENTRY:
			RegisterEntryActivity regEntryActivity = UIService.getInstance()
					.getRegEntryActivity();
			if (regEntryActivity != null) {
				regEntryActivity.onVerifyCodeRes(this.mRes, this.mMobile,
						this.mCode);
			}
			break;
		case UIService.UI_VIEW_VERIFY_BIND:
			VerifyBindActivity verifyBindActivity = UIService.getInstance()
					.getVerifyBindActivity();
			if (verifyBindActivity != null) {
				verifyBindActivity.onVerifyCodeRes(this.mRes, this.mMobile,
						this.mCode);
			}
			break;
		default:
			break;
		}
	}
}
