/*
 * Runnable that calls removeGrpJoinItem(uid, gid) on the group news screen. It skips the view id
 * check and acts whenever UIService returns a non-null GroupNewsActivity.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupNewsActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIRemoveGrpJoinReqTask implements Runnable {

	private int mUid = 0;
	private long mGid = 0;

	public UIRemoveGrpJoinReqTask(int uid, long gid) {
		this.mUid = uid;
		this.mGid = gid;
	}

	@Override
	public void run() {
		ProtoLog.log("UIRemoveGrpJoinReqTask.run, uid=" + mUid + ", gid=" + mGid);
		GroupNewsActivity groupNewsActivity = UIService.getInstance()
				.getGroupNewsActivity();
		if (groupNewsActivity != null) {
			groupNewsActivity.removeGrpJoinItem(mUid, mGid);
		}
	}
}
