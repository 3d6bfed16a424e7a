/*
 * Holds a group delete result, uid and gid; run logs a marker and reads the current view id
 * without passing these values on.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGrpDeleteResTask implements Runnable {
	private int mRes = 0;
	private int mUid = 0;
	private long mGid = 0;
	
	public UIGrpDeleteResTask(int res, int uid, long gid){
		mRes = res;
		mUid = uid;
		mGid = gid;
	}
	
	@Override
	public void run() {
		ProtoLog.log("UIGrpDeleteResTask.run");
		int viewId = UIService.getInstance().getViewId();
	}

}
