/*
 * Buddy records in table udb, read and written through the UInfoTable base by uid; each
 * buddy-named method forwards to a single base call, and the constructor fixes the base's third
 * argument to false.
 */
package com.lorneza.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;

/**
 * Buddies, table udb. The own user is stored here too, under the own uid.
 */
public class BuddyTable extends UInfoTable {

	BuddyTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_UDB, false);
	}

	public ProtoUInfo getBuddy(int uid) {
		return get(uid);
	}

	public boolean hasBuddy(int uid) {
		// A buddy exists exactly when the lookup by uid returns a record.
		return get(uid) != null;
	}

	public void addBuddy(ProtoUInfo uinfo) {
		add(uinfo);
	}

	public void addBuddy2(ProtoUInfo uinfo) {
		add2(uinfo);
	}

	public void removeBuddy(int uid) {
		remove(uid);
	}

	public ProtoUInfo[] getAllBuddies() {
		ArrayList<ProtoUInfo> all = list(null, null);
		// The array is sized to the list, so toArray fills it in place instead of allocating
		// another.
		return all.toArray(new ProtoUInfo[all.size()]);
	}

	public long getLatestBuddyStamp() {
		return aggregate("MAX(buddystamp)", null);
	}
}
