/*
 * Applies LogTable to groups: the constructor binds it to gOutLog with gid as the key column and
 * the group item type, and key() supplies info.gid so the inherited get, add and remove all work
 * by group.
 */
package com.lorneza.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.outlog.OutLogInfo;

/**
 * Conversation-list entries of groups, table gOutLog, keyed by gid.
 */
public class GroupOutLogTable extends LogTable {

	GroupOutLogTable(SQLiteOpenHelper helper, DBService service) {
		super(helper, service, DBSQLs.TABLE_GROUP_OUTLOG, "gid", OutLogInfo.ITEM_TYPE_GROUP);
	}

	@Override
	long key(OutLogInfo info) {
		return info.gid;
	}

	public OutLogInfo getGroupOutLogInfo(long gid) {
		return get(gid);
	}

	public void addGroupOutLog(OutLogInfo info) {
		add(info);
	}

	public void addGroupOutLog(OutLogInfo info, int unreadAdd) {
		add(info, unreadAdd);
	}

	public void removeGroupOutLogInfo(long gid) {
		remove(gid);
	}
}
