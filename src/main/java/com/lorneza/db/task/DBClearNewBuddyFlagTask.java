package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

/**
 * Clears the new flag of every new-buddy entry.
 */
public class DBClearNewBuddyFlagTask implements Runnable {

	@Override
	public void run() {
		ProtoLog.log("DBClearNewBuddyFlagTask.run");
		DBService.getInstance().getBuddyNewTable().clearNewFlag();
	}
}
