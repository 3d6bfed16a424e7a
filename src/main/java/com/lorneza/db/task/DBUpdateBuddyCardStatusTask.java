/*
 * Updates the buddy card status for one user id, passed on unchecked, with no logging.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;

public class DBUpdateBuddyCardStatusTask implements Runnable {
	private int mUid = 0;
	
	public DBUpdateBuddyCardStatusTask(int uid) {
		mUid = uid;
	}

	@Override
	public void run() {
		DBService.getInstance().getBuddyCardTable().updateBuddyCardStatus(mUid);
	}
}
