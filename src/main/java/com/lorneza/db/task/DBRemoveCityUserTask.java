package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

/**
 * Deletes the stored city users, before a new city-user list is saved.
 */
public class DBRemoveCityUserTask implements Runnable {

	@Override
	public void run() {
		ProtoLog.log("DBRemoveCityUserTask.run");
		DBService.getInstance().getGuestTable().removeCityUsers();
	}
}
