/*
 * Runnable that calls remindGCall(uid, gid) on whichever BaseActivity UIService reports as active,
 * regardless of the view id. When no activity is active, nothing is called.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRemindGCallTask implements Runnable {

	private int mUid = 0;
	private long mGid = 0;

	/**
	 * Constructor.
	 */
	public UIRemindGCallTask(int uid, long gid) {
		this.mUid = uid;
		this.mGid = gid;
	}

	@Override
	public void run() {
		ProtoLog.log("UIRemindGCallTask.run");
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.remindGCall(mUid, mGid);
		}
	}
}
