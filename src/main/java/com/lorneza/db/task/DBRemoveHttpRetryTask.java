/*
 * Deletes the stored HTTP retry entry that matches one sequence number, with no logging and no UI
 * follow-up.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;

public class DBRemoveHttpRetryTask implements Runnable{
	
	private int mSequence;

	
	public DBRemoveHttpRetryTask(int sequence) {
		mSequence = sequence;
	}
	
	@Override
	public void run() {
		DBService.getInstance().getHttpRetryTable().removeHttpRetry(mSequence);
	}

}
