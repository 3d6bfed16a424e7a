/*
 * Runnable that passes a weibo registration result, with the weibo string, uid and exist flag, to
 * SplashActivity.onRegWeiboRes while the splash view is current. The switch has no default branch,
 * so every other view falls through and nothing happens.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.SplashActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRegWeiboResTask implements Runnable {

	private int mRet = 0;
	private String mWeibo = null;
	private int mUid = 0;
	private boolean mExist = false;

	public UIRegWeiboResTask(int ret, String weibo, int uid, boolean exist) {
		this.mRet = ret;
		this.mWeibo = weibo;
		this.mUid = uid;
		this.mExist = exist;
	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIRegWeiboResTask.run, view=" + view);
		switch (view) {
		case UIService.UI_VIEW_SPLASH:
			SplashActivity regActivity = UIService.getInstance()
					.getSplashActivity();
			if (regActivity != null) {
				regActivity.onRegWeiboRes(mRet, mWeibo, mUid, mExist);
			}
			break;
		}
	}
}
