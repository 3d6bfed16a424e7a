/*
 * Keeps bulletins by id: addBulletin writes over an existing id or inserts a new row through
 * DBTable.save, and read maps each column back into ProtoBulletinInfo. Readers get the whole table
 * keyed by id, the highest id and receive time as sync marks, and bulk mark-read and delete.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.lorneza.protobase.ProtoBulletinInfo;

import java.util.ArrayList;

/**
 * Bulletins, table bulletin, one row per id. stamp holds the server time ts, recvStamp the local
 * receive time. read 1 is unread, 3 read.
 */
public class BulletinTable extends DBTable<ProtoBulletinInfo> {

	BulletinTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_BULLETIN);
	}

	@Override
	ProtoBulletinInfo read(Cursor c) {
		ProtoBulletinInfo info = new ProtoBulletinInfo();
		info.id = i(c, "id");
		info.type = i(c, "type");
		info.ts = i(c, "stamp");
		info.recvStamp = l(c, "recvStamp");
		info.descp = s(c, "descp");
		info.content = s(c, "content");
		info.inner_url = s(c, "inner_url");
		info.title = s(c, "title");
		info.read = i(c, "read");
		return info;
	}

	public void addBulletin(ProtoBulletinInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("id", info.id);
		cv.put("type", info.type);
		cv.put("stamp", info.ts);
		cv.put("recvStamp", info.recvStamp);
		cv.put("descp", info.descp);
		cv.put("content", info.content);
		cv.put("inner_url", info.inner_url);
		cv.put("title", info.title);
		cv.put("read", info.read);
		// Update-then-insert, so a second bulletin with the same id replaces the first instead of
		// adding a row.
		save(cv, "id=?", info.id);
	}

	public SparseArray<ProtoBulletinInfo> getBulletins() {
		SparseArray<ProtoBulletinInfo> ret = new SparseArray<ProtoBulletinInfo>();
		ArrayList<ProtoBulletinInfo> all = list(null, null);
		for (ProtoBulletinInfo info : all) {
			ret.put(info.id, info);
		}
		return ret;
	}

	public int getLatestBulletinId() {
		// aggregate gives 0 on an empty table, so the cast yields 0 when no bulletin is stored.
		return (int) aggregate("MAX(id)", null);
	}

	public long getLatestBulletinRecvTS() {
		return aggregate("MAX(recvStamp)", null);
	}

	public void setRead() {
		ContentValues cv = new ContentValues();
		cv.put("read", 3);
		// IS NULL is needed because read<>3 is not true for a NULL column in SQL, so rows never
		// given a read value would otherwise be skipped.
		update(cv, "read IS NULL OR read<>?", 3);
	}

	public void clearBulletins() {
		// A null where deletes every row.
		delete(null);
	}
}
