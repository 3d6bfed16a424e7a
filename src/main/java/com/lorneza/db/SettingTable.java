/*
 * Keeps settings as key and value text rows. setValue writes one pair under its key, and getValues
 * reads all rows through read as two-element arrays and gathers them into a map.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's settings, table setting, one row per key.
 */
public class SettingTable extends DBTable<String[]> {

	SettingTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_SETTING);
	}

	@Override
	String[] read(Cursor c) {
		return new String[] { s(c, "key"), s(c, "value") };
	}

	public void setValue(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		save(cv, "key=?", nz(key));
	}

	/**
	 * Every stored key with a value, for TopcallSettings.loadingSetting.
	 */
	ConcurrentHashMap<String, String> getValues() {
		ConcurrentHashMap<String, String> ret = new ConcurrentHashMap<String, String>();
		for (String[] kv : list(null, null)) {
			// ConcurrentHashMap rejects null keys and values, so a row missing either one is
			// skipped rather than causing an exception.
			if (kv[0] != null && kv[1] != null) {
				ret.put(kv[0], kv[1]);
			}
		}
		return ret;
	}
}
