package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.model.GCallLogInfo;

/**
 * Group calls, table glog, one row per gid and call uuid. reqcount counts the invites received
 * for the call until the group's screen clears it.
 */
public class GCallLogTable extends DBTable<GCallLogInfo> {

	private static final String CALL = "gid=? AND IFNULL(uuid,'')=?";

	GCallLogTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_GLOG);
	}

	@Override
	GCallLogInfo read(Cursor c) {
		GCallLogInfo info = new GCallLogInfo();
		info.gid = l(c, "gid");
		info.begin_ts = l(c, "begints");
		info.end_ts = l(c, "endts");
		info.caller = i(c, "caller");
		info.caller_nick = s(c, "cnick");
		info.count = i(c, "count");
		info.reqCount = i(c, "reqcount");
		info.uuid = s(c, "uuid");
		return info;
	}

	public GCallLogInfo getGCallLog(long gid, String uuid) {
		return first(CALL, null, gid, nz(uuid));
	}

	/**
	 * Writes info over the stored call, adding info.reqCount to its invite count.
	 */
	public void addGCall(GCallLogInfo info) {
		GCallLogInfo old = getGCallLog(info.gid, info.uuid);
		ContentValues cv = new ContentValues();
		cv.put("gid", info.gid);
		cv.put("begints", info.begin_ts);
		cv.put("endts", info.end_ts);
		cv.put("caller", info.caller);
		cv.put("cnick", info.caller_nick);
		cv.put("count", info.count);
		cv.put("reqcount", (old == null ? 0 : old.reqCount) + info.reqCount);
		cv.put("uuid", info.uuid);
		save(cv, CALL, info.gid, nz(info.uuid));
	}

	public void clearReqCount(long gid) {
		ContentValues cv = new ContentValues();
		cv.put("reqcount", 0);
		update(cv, "gid=?", gid);
	}

	public void removeGCallLog(long gid) {
		delete("gid=?", gid);
	}
}
