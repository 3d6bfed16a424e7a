/*
 * Deletes the join-group record keyed by both a user id and a group id, logging the pair first. No
 * check is made for zero ids.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBRemoveGrpJoinInfoTask implements Runnable {
	private int mUid = 0;
	private long mGid = 0;

	public DBRemoveGrpJoinInfoTask(int uid, long gid) {
		mUid = uid;
		mGid = gid;
	}

	@Override
	public void run() {
		ProtoLog.log("DBRemoveGrpJoinInfoTask.run, uid=" + mUid + ", gid=" + mGid);
		DBService.getInstance().getJoinGroupTable().removeGroupJoinInfo(mUid, mGid);
	}

}
