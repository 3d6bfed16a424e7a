/*
 * Maps MsgInfo voice mails to voiceMail rows and back, with uid naming the other user. read and
 * addVoiceMail share the column pairings, stamp for sstamp and filename for file, and addVoiceMail
 * chooses the match column by type before saving. The remove methods delete by file name, uuid or
 * uid, and updateVMStatus moves one user's mails from new to unread.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.msg.MsgInfo;

/**
 * Voice mails with single users, table voiceMail. Text (type 2) is keyed by uuid and every other
 * type by its file name; stamp holds sstamp.
 */
public class VMailTable extends DBTable<MsgInfo> {

	VMailTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_VOCICEMAIL);
	}

	@Override
	MsgInfo read(Cursor c) {
		MsgInfo m = new MsgInfo();
		m.vid = l(c, "vid");
		m.uid = i(c, "uid");
		m.type = i(c, "type");
		m.dir = i(c, "dir");
		m.status = i(c, "status");
		m.fileStatus = i(c, "fileStatus");
		m.sstamp = l(c, "stamp");
		m.lstamp = l(c, "lstamp");
		m.duration = i(c, "duration");
		m.read = i(c, "read");
		m.file = s(c, "filename");
		m.size = i(c, "filesize");
		m.uuid = s(c, "uuid");
		m.tx = s(c, "tx");
		return m;
	}

	public boolean hasVoiceMail(String key) {
		// The key is checked against filename and uuid at once, so a caller need not know the mail
		// type; a match in either column makes it true.
		return aggregate("COUNT(*)", "filename=? OR uuid=?", nz(key), nz(key)) > 0;
	}

	public void addVoiceMail(MsgInfo m) {
		ContentValues cv = new ContentValues();
		cv.put("vid", m.vid);
		cv.put("uid", m.uid);
		cv.put("type", m.type);
		cv.put("dir", m.dir);
		cv.put("status", m.status);
		cv.put("fileStatus", m.fileStatus);
		cv.put("stamp", m.sstamp);
		cv.put("lstamp", m.lstamp);
		cv.put("duration", m.duration);
		cv.put("read", m.read);
		cv.put("filename", m.file);
		cv.put("filesize", m.size);
		cv.put("uuid", m.uuid);
		cv.put("tx", m.tx);
		// Text mails carry no file, so uuid picks their row; other types match on filename, so
		// adding a mail again with a stored file name overwrites that row.
		if (m.type == MsgInfo.MSG_TYPE_TEXT) {
			save(cv, "uuid=?", nz(m.uuid));
		} else {
			save(cv, "filename=?", nz(m.file));
		}
	}

	public void removeVoiceMail(String filename) {
		delete("filename=?", nz(filename));
	}

	public void removeVoiceMailByUuid(String uuid) {
		delete("uuid=?", nz(uuid));
	}

	public void removeVMailByUid(int uid) {
		// Removes every mail of this user, whatever its type.
		delete("uid=?", uid);
	}

	/**
	 * New mails (read 1) of uid become unread (read 2).
	 */
	public void updateVMStatus(int uid) {
		ContentValues cv = new ContentValues();
		cv.put("read", MsgInfo.STATUS_UNREAD);
		update(cv, "uid=? AND read=?", uid, MsgInfo.STATUS_NEW);
	}
}
