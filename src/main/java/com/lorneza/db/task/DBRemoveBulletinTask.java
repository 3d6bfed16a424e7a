/*
 * Takes no arguments and makes one table call; nothing on screen is refreshed afterwards.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

/**
 * Deletes every stored bulletin.
 */
public class DBRemoveBulletinTask implements Runnable {

	@Override
	public void run() {
		ProtoLog.log("DBRemoveBulletinTask.run");
		DBService.getInstance().getBulletinTable().clearBulletins();
	}
}
