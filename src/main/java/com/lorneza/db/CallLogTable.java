/*
 * Reads call records into CallLogInfo, newest stamp first, for one uid or for all, and deletes or
 * marks them seen by uid.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.model.CallLogInfo;

import java.util.ArrayList;

/**
 * Call records, table call. A uid of 0 in getCallList means every user.
 */
public class CallLogTable extends DBTable<CallLogInfo> {

	CallLogTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_CALL);
	}

	@Override
	CallLogInfo read(Cursor c) {
		CallLogInfo info = new CallLogInfo();
		info.uid = i(c, "uid");
		info.type = i(c, "type");
		info.dir = i(c, "dir");
		info.status = i(c, "status");
		info.stamp = l(c, "stamp");
		info.duration = i(c, "duration");
		info.msg = s(c, "msg");
		info.isNew = i(c, "isNew");
		return info;
	}

	public ArrayList<CallLogInfo> getCallList(int uid) {
		// uid 0 skips the where clause, so every user's calls are returned.
		return uid == 0 ? list(null, "stamp DESC") : list("uid=?", "stamp DESC", uid);
	}

	public void removeCallList(int uid, long stamp) {
		// uid and stamp together select the record; every row of that uid sharing the stamp is
		// removed.
		delete("uid=? AND stamp=?", uid, stamp);
	}

	public void clearNewCallChatFlag(int uid) {
		ContentValues cv = new ContentValues();
		cv.put("isNew", 0);
		// Clears isNew on all of the uid's records at once, not just one call.
		update(cv, "uid=?", uid);
	}
}
