package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.msg.MsgInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chat messages with single users, table msg. As in MsgLogService, a voice or picture message
 * (type 0 or 1) is keyed by its file and every other message by its uuid.
 */
public class MsgTable extends DBTable<MsgInfo> {

	MsgTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_MSG);
	}

	static String keyColumn(int type) {
		return (type == MsgInfo.MSG_TYPE_VM || type == MsgInfo.MSG_TYPE_PIC) ? "file" : "uuid";
	}

	@Override
	MsgInfo read(Cursor c) {
		MsgInfo m = new MsgInfo();
		m.uuid = s(c, "uuid");
		m.type = i(c, "type");
		m.uid = i(c, "uid");
		m.otherUid = i(c, "otherUid");
		m.otherGid = l(c, "otherGid");
		m.vid = l(c, "vid");
		m.dir = i(c, "dir");
		m.status = i(c, "status");
		m.size = i(c, "filesize");
		m.fileStatus = i(c, "fileStatus");
		m.read = i(c, "read");
		m.sstamp = l(c, "sstamp");
		m.lstamp = l(c, "lstamp");
		m.duration = i(c, "duration");
		m.file = s(c, "file");
		m.tx = s(c, "tx");
		return m;
	}

	/**
	 * All messages with uid, keyed like MsgLogService keys them.
	 */
	public HashMap<String, MsgInfo> loadMsgs(int uid) {
		HashMap<String, MsgInfo> ret = new HashMap<String, MsgInfo>();
		ArrayList<MsgInfo> msgs = list("uid=?", "sstamp", uid);
		for (MsgInfo m : msgs) {
			ret.put(keyColumn(m.type).equals("file") ? m.file : m.uuid, m);
		}
		return ret;
	}

	/**
	 * old says the message is already stored: its row is then rewritten instead of a new one
	 * added.
	 */
	public void addMsg(MsgInfo m, boolean old) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", m.uuid);
		cv.put("type", m.type);
		cv.put("uid", m.uid);
		cv.put("otherUid", m.otherUid);
		cv.put("otherGid", m.otherGid);
		cv.put("vid", m.vid);
		cv.put("dir", m.dir);
		cv.put("status", m.status);
		cv.put("filesize", m.size);
		cv.put("fileStatus", m.fileStatus);
		cv.put("read", m.read);
		cv.put("sstamp", m.sstamp);
		cv.put("lstamp", m.lstamp);
		cv.put("duration", m.duration);
		cv.put("file", m.file);
		cv.put("tx", m.tx);
		String col = keyColumn(m.type);
		if (!old || update(cv, "uid=? AND " + col + "=?", m.uid, nz(col.equals("file") ? m.file : m.uuid)) == 0) {
			insert(cv);
		}
	}

	public void removeMsg(String key, int msgType) {
		delete(keyColumn(msgType) + "=?", nz(key));
	}

	public void removeMsgByUid(int uid) {
		delete("uid=?", uid);
	}

	/**
	 * New messages (read 1) of uid become unread (read 2), as MsgLogService does in memory.
	 */
	public void updateMsgReadStatus(int uid) {
		ContentValues cv = new ContentValues();
		cv.put("read", MsgInfo.STATUS_UNREAD);
		update(cv, "uid=? AND read=?", uid, MsgInfo.STATUS_NEW);
	}
}
