/*
 * Persists GrpMsgInfo rows of group chats. read maps a row to an object, loadGrpMsgs gathers one
 * group's messages into a map, and addGrpMsg and the remove methods write back. The column that
 * identifies a message comes from MsgTable.keyColumn, so map keys, update matches and delete
 * matches all follow the same type rule.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.msg.GrpMsgInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Group chat messages, table group_msg, keyed like MsgTable: file for type 0 and 1, else uuid.
 */
public class GrpMsgTable extends DBTable<GrpMsgInfo> {

	GrpMsgTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_GROUP_MSG);
	}

	@Override
	GrpMsgInfo read(Cursor c) {
		GrpMsgInfo m = new GrpMsgInfo();
		m.uuid = s(c, "uuid");
		m.type = i(c, "type");
		m.gid = l(c, "gid");
		m.otherGid = l(c, "otherGid");
		m.sender = i(c, "sender");
		m.otherUid = i(c, "otherUid");
		m.vid = l(c, "vid");
		m.size = i(c, "filesize");
		m.dir = i(c, "dir");
		m.status = i(c, "status");
		m.fileStatus = i(c, "fileStatus");
		m.read = i(c, "read");
		m.sstamp = l(c, "sstamp");
		m.lstamp = l(c, "lstamp");
		m.duration = i(c, "duration");
		m.file = s(c, "file");
		m.tx = s(c, "tx");
		return m;
	}

	public HashMap<String, GrpMsgInfo> loadGrpMsgs(long gid) {
		HashMap<String, GrpMsgInfo> ret = new HashMap<String, GrpMsgInfo>();
		// Rows come sorted by sstamp, but the HashMap does not keep that order, and a later row
		// with the same key replaces an earlier one.
		ArrayList<GrpMsgInfo> msgs = list("gid=?", "sstamp", gid);
		for (GrpMsgInfo m : msgs) {
			ret.put(MsgTable.keyColumn(m.type).equals("file") ? m.file : m.uuid, m);
		}
		return ret;
	}

	/**
	 * old says the message is already stored: its row is then rewritten instead of a new one
	 * added.
	 */
	public void addGrpMsg(GrpMsgInfo m, boolean old) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", m.uuid);
		cv.put("type", m.type);
		cv.put("gid", m.gid);
		cv.put("otherGid", m.otherGid);
		cv.put("sender", m.sender);
		cv.put("otherUid", m.otherUid);
		cv.put("vid", m.vid);
		cv.put("filesize", m.size);
		cv.put("dir", m.dir);
		cv.put("status", m.status);
		cv.put("fileStatus", m.fileStatus);
		cv.put("read", m.read);
		cv.put("sstamp", m.sstamp);
		cv.put("lstamp", m.lstamp);
		cv.put("duration", m.duration);
		cv.put("file", m.file);
		cv.put("tx", m.tx);
		String col = MsgTable.keyColumn(m.type);
		// With old false the row is inserted at once. With old true, an update of the matching row
		// in this group is tried first, and an insert follows only if it changed zero rows, so a
		// message thought stored but missing is still added.
		if (!old || update(cv, "gid=? AND " + col + "=?", m.gid, nz(col.equals("file") ? m.file : m.uuid)) == 0) {
			insert(cv);
		}
	}

	public void removeGrpMsg(String key, int msgType) {
		// The delete is not limited to one group: every row holding this key in the type's key
		// column is removed.
		delete(MsgTable.keyColumn(msgType) + "=?", nz(key));
	}

	public void removeGrpMsgByGid(long gid) {
		delete("gid=?", gid);
	}
}
