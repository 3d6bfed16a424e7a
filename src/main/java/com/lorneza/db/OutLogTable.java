package com.lorneza.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.outlog.OutLogInfo;

/**
 * Conversation-list entries of single users, table outLog, keyed by uid. Bulletins have their
 * entry under uid 100000.
 */
public class OutLogTable extends LogTable {

	OutLogTable(SQLiteOpenHelper helper, DBService service) {
		super(helper, service, DBSQLs.TABLE_OUTLOG, "uid", OutLogInfo.ITEM_TYPE_PERSONAL);
	}

	@Override
	long key(OutLogInfo info) {
		return info.uid;
	}

	public OutLogInfo getOutLogInfo(int uid) {
		return get(uid);
	}

	public void addOutLog(OutLogInfo info) {
		add(info);
	}

	public void addOutLog(OutLogInfo info, int unreadAdd) {
		add(info, unreadAdd);
	}

	public void clearUnread(int uid) {
		clearUnread((long) uid);
	}

	public void removeOutLogInfo(int uid) {
		remove(uid);
	}
}
