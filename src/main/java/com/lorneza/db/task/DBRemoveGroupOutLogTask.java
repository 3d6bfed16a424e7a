/*
 * Removes the group out-log record for one group id. A gid of zero is treated as unset and skips
 * both the log line and the delete.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBRemoveGroupOutLogTask implements Runnable {
	private long mGid = 0;

	public DBRemoveGroupOutLogTask(long gid) {
		mGid = gid;
	}

	@Override
	public void run() {
		if (mGid != 0) {
			ProtoLog.log("DBRemoveGroupOutLogTask.run, gid=" + mGid);
			DBService.getInstance().getGroupOutLogTable().removeGroupOutLogInfo(mGid);	
		}
	}

}
