/*
 * Holds a group create result: result code, gid, name and member uids. run logs a marker and reads
 * the current view id but passes none of the stored values to a screen.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGrpCreateResTask implements Runnable {
	private int mRes = 0;
	private long mGid = 0;
	private String mName = null;
	private int[] mUids = null;
	
	public UIGrpCreateResTask(int res, long gid, String name, int[] uids) {
		super();
		mRes = res;
		mGid = gid;
		mName = name;
		mUids = uids;
	}

	@Override
	public void run() {
		ProtoLog.log("UIGrpCreateResTask.run");
		
		int viewId = UIService.getInstance().getViewId();
	}

}
