/*
 * Calls setRead on the bulletin table after logging; the call takes no arguments.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBSetBulletinReadTask implements Runnable {
	
	@Override
	public void run() {
		ProtoLog.log("DBSetBulletinReadTask.run");
		DBService.getInstance().getBulletinTable().setRead();
	}
}
