/*
 * Calls GCallLogTable.removeGCallLog, which deletes every glog row with this gid, so each call
 * uuid of the group goes at once.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

/**
 * Deletes the group-call records of one group.
 */
public class DBRemoveGCallLogTask implements Runnable {
	private long mGid = 0;

	public DBRemoveGCallLogTask(long gid) {
		mGid = gid;
	}

	@Override
	public void run() {
		// A gid of 0 skips both the log line and the delete.
		if (mGid != 0) {
			ProtoLog.log("DBRemoveGCallLogTask.run, gid=" + mGid);
			DBService.getInstance().getGCallLogTable().removeGCallLog(mGid);
		}
	}
}
