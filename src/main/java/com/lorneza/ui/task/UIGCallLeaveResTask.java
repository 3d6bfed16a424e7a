/*
 * Stores a result code and group id. When run, it logs the call and asks UIService for the current
 * view id.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGCallLeaveResTask implements Runnable{
	private int mRes = 0;
	private long mGid = 0;
	public UIGCallLeaveResTask(int res, long gid){
		mRes = res;
		mGid = gid;
	}
	@Override
	public void run() {
		ProtoLog.log("UIGCallLeaveResTask.run");
		UIService.getInstance().getViewId();
	}

}
