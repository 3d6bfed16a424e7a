/*
 * Runnable that passes a result code, uid and group id to GroupNewsActivity.onJoinGroupResSendRes
 * whenever UIService returns that activity, without checking the current view.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupNewsActivity;
import com.lorneza.activity.UIService;

public class UISendJoinGroupResTask implements Runnable {

	private int mRes = 0;
	private int mUid = 0;
	private long mGid = 0;

	public UISendJoinGroupResTask( int res, int uid, long gid ) {
		this.mRes = res;
		this.mUid = uid;
		this.mGid = gid;
	}

	@Override
	public void run() {
		GroupNewsActivity activity = UIService.getInstance().getGroupNewsActivity();
		if ( activity != null ) {
			activity.onJoinGroupResSendRes(mRes, mUid, mGid);
		}
	}
}
