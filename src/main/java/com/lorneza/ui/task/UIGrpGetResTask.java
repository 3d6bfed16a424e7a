/*
 * Holds a group fetch result: result code, uid, gid and the group's info. run logs a marker and
 * reads the current view id but forwards none of these to a screen.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;

public class UIGrpGetResTask implements Runnable {
	private int mRes = 0;
	private int mUid = 0;
	private long mGid = 0;
	private ProtoGInfo mGInfo = null;

	public UIGrpGetResTask(int res, int uid, long gid, ProtoGInfo ginfo) {
		super();
		mRes = res;
		mUid = uid;
		mGid = gid;
		mGInfo = ginfo;
	}

	@Override
	public void run() {
		ProtoLog.log("UIGrpGetResTask.run");
		int viewId = UIService.getInstance().getViewId();
	}

}
