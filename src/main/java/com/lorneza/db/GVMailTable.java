/*
 * Maps GrpMsgInfo objects to and from gVoiceMail rows. read copies every column into a new object,
 * and addGVoiceMail writes the same columns back, choosing the match column by message type. The
 * remove and update methods act on rows picked by file name, uuid, gid or fileStatus. The stamp
 * column carries sstamp and filename carries file, so read and addGVoiceMail must keep those
 * pairings in step.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.msg.GrpMsgInfo;

/**
 * Group voice mails, table gVoiceMail, keyed like VMailTable. fileStatus 11 and 12 mark a failed
 * download.
 */
public class GVMailTable extends DBTable<GrpMsgInfo> {

	GVMailTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_GVOICE_MAIL);
	}

	@Override
	GrpMsgInfo read(Cursor c) {
		GrpMsgInfo m = new GrpMsgInfo();
		m.vid = l(c, "vid");
		m.sender = i(c, "sender");
		m.gid = l(c, "gid");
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

	public boolean hasGVMail(String key) {
		// One key is checked against both filename and uuid, because text mails are stored by uuid
		// and the rest by file name; a hit in either column counts.
		return aggregate("COUNT(*)", "filename=? OR uuid=?", nz(key), nz(key)) > 0;
	}

	public void addGVoiceMail(GrpMsgInfo m) {
		ContentValues cv = new ContentValues();
		cv.put("vid", m.vid);
		cv.put("sender", m.sender);
		cv.put("gid", m.gid);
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
		// Text mails have no file, so uuid is their match column; every other type is matched on
		// its file name, so two mails with the same file name share one row.
		if (m.type == GrpMsgInfo.MSG_TYPE_TEXT) {
			save(cv, "uuid=?", nz(m.uuid));
		} else {
			save(cv, "filename=?", nz(m.file));
		}
	}

	public void removeGVoiceMail(String filename) {
		delete("filename=?", nz(filename));
	}

	public void removeGVoiceMailByUuid(String uuid) {
		delete("uuid=?", nz(uuid));
	}

	public void removeGVMailByGid(long gid) {
		delete("gid=?", gid);
	}

	public void updateGVMStatus(long gid) {
		ContentValues cv = new ContentValues();
		cv.put("read", GrpMsgInfo.STATUS_UNREAD);
		// Only rows of group gid still at STATUS_NEW move to STATUS_UNREAD; rows in any other read
		// state are left as they are.
		update(cv, "gid=? AND read=?", gid, GrpMsgInfo.STATUS_NEW);
	}

	public void clearDownloadFailGVMs() {
		delete("fileStatus IN (?,?)", 11, 12);
	}
}
