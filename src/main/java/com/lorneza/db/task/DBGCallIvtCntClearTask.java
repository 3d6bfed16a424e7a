/*
 * Runs GCallLogTable.clearReqCount for the gid, which sets reqcount to zero on every glog row of
 * that group, whatever the call uuid.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

/**
 * Resets the group-call invite count of one group.
 */
public class DBGCallIvtCntClearTask implements Runnable {
	private long mGid = 0;

	public DBGCallIvtCntClearTask(long gid) {
		mGid = gid;
	}

	@Override
	public void run() {
		// A gid of 0 skips both the log line and the write.
		if (mGid != 0) {
			ProtoLog.log("DBGCallIvtCntClearTask.run, gid=" + mGid);
			DBService.getInstance().getGCallLogTable().clearReqCount(mGid);
		}
	}
}
