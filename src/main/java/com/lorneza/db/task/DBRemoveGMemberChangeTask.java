/*
 * Passes the gid to DBService.removeGMemberChangeInfo, which does the deletion itself rather than
 * through a table object.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

/**
 * Deletes the member-change records of one group.
 */
public class DBRemoveGMemberChangeTask implements Runnable {
	private long mGid = 0;

	public DBRemoveGMemberChangeTask(long gid) {
		mGid = gid;
	}

	@Override
	public void run() {
		// A gid of 0 skips both the log line and the removal.
		if (mGid != 0) {
			ProtoLog.log("DBRemoveGMemberChangeTask.run, gid=" + mGid);
			DBService.getInstance().removeGMemberChangeInfo(mGid);
		}
	}
}
