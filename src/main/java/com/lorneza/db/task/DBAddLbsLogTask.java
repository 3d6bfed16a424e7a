/*
 * Hands one location record to the database service to add to its log, on whatever thread runs
 * this task.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLbsInfo;

public class DBAddLbsLogTask implements Runnable {

	private ProtoLbsInfo mLbs = null;
	
	public DBAddLbsLogTask(ProtoLbsInfo lbs) {
		mLbs = lbs;
	}
	
	@Override
	public void run() {
		DBService.getInstance().addLbsLog(mLbs);
	}
		
}
