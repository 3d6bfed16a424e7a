/*
 * Calls setRead on the join-group table after logging, with no arguments and no UI follow-up.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBSetGroupJoinInfoReadTask implements Runnable {
	
	@Override
	public void run() {
		ProtoLog.log("DBSetGroupJoinInfoReadTask.run");
		DBService.getInstance().getJoinGroupTable().setRead();
	}
}
