/*
 * Stores ProtoGrpReqInfo join requests. addGroupJoinInfo writes or replaces the row for a uid and
 * gid, getGroupJoinInfos returns all rows newest first, and the read column drives an unread count
 * that setRead clears.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoGrpReqInfo;

import java.util.ArrayList;

/**
 * Group join requests, table join_group, one row per uid and gid. read 1 is unread, 3 read.
 */
public class JoinGroupTable extends DBTable<ProtoGrpReqInfo> {

	JoinGroupTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_JOIN_GROUP);
	}

	@Override
	ProtoGrpReqInfo read(Cursor c) {
		ProtoGrpReqInfo info = new ProtoGrpReqInfo();
		info.uid = i(c, "uid");
		info.gid = l(c, "gid");
		info.status = i(c, "status");
		info.stamp = l(c, "stamp");
		info.msg = s(c, "msg");
		info.uname = s(c, "uname");
		info.gname = s(c, "gname");
		info.read = i(c, "read");
		return info;
	}

	public void addGroupJoinInfo(ProtoGrpReqInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("uid", info.uid);
		cv.put("gid", info.gid);
		cv.put("status", info.status);
		cv.put("stamp", info.stamp);
		cv.put("msg", info.msg);
		cv.put("uname", info.uname);
		cv.put("gname", info.gname);
		cv.put("read", info.read);
		// The pair of uid and gid picks the row, so a new request from the same user to the same
		// group replaces the old one, stamp and message included.
		save(cv, "uid=? AND gid=?", info.uid, info.gid);
	}

	public ArrayList<ProtoGrpReqInfo> getGroupJoinInfos() {
		return list(null, "stamp DESC");
	}

	public void removeGroupJoinInfo(int uid, long gid) {
		delete("uid=? AND gid=?", uid, gid);
	}

	public long getLatestStamp() {
		return aggregate("MAX(stamp)", null);
	}

	public int getUnread() {
		// Counts rows still at read 1; setRead moves all of them to 3, after which this returns 0.
		return (int) aggregate("COUNT(*)", "read=?", 1);
	}

	public void setRead() {
		ContentValues cv = new ContentValues();
		cv.put("read", 3);
		update(cv, "read=?", 1);
	}
}
