/*
 * Runnable that hands a registration result, mobile number, uid and exist value to
 * RegisterActivity.onRegRes. It does this only while the register view is current and UIService
 * returns a non-null activity; otherwise the result is dropped.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.RegisterActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRegResTask implements Runnable {

	private int mRet = 0;
	private String mMobile = null;
	private int mUid = 0;
	private int mExist = 0;

	public UIRegResTask(int ret, String mobile, int uid, int exist) {
		this.mRet = ret;
		this.mMobile = mobile;
		this.mUid = uid;
		this.mExist = exist;
	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIRegResTask.run, view=" + view);
		switch (view) {
		case UIService.UI_VIEW_REGISTER:
			RegisterActivity regActivity = UIService.getInstance()
					.getRegActivity();
			if (regActivity != null) {
				regActivity.onRegRes(this.mRet, this.mMobile, this.mUid,
						this.mExist);
			}
			break;
		default:
			break;
		}
	}
}
