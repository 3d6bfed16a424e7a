/*
 * Writes one key-value pair into the settings table when run, storing both as given.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;

public class DBAddSettingTask implements Runnable {

	private String mKey = null;
	private String mValue = null;
	
	public DBAddSettingTask(String key, String value) {
		mKey = key;
		mValue = value;
	}

	@Override
	public void run() {
		DBService.getInstance().getSettingTable().setValue(mKey, mValue);
	}
	
}
