/*
 * Delivers a login result code to whatever activity UIService reports as active, whichever screen
 * that is. If no activity is active, the code is dropped after logging.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UILoginResTask implements Runnable {
	private int mRes = 0;
	public UILoginResTask(int res) {
		mRes = res;		
	}
	@Override
	public void run() {
		ProtoLog.log("UILoginResTask.run");
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null) activity.onLoginRes(mRes);
	}
}
