package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.outlog.OutLogInfo;

import java.util.ArrayList;

/**
 * Conversation-list entries, one row per key (uid in outLog, gid in gOutLog). The type column
 * holds OutLogInfo.subtype; OutLogInfo.type is the table's item type. Every write marks the call
 * log dirty, so OutLogFragment rebuilds its list from here.
 */
abstract class LogTable extends DBTable<OutLogInfo> {

	private final DBService mService;
	private final String mKey;
	private final int mItemType;

	LogTable(SQLiteOpenHelper helper, DBService service, String table, String key, int itemType) {
		super(helper, table);
		mService = service;
		mKey = key;
		mItemType = itemType;
	}

	abstract long key(OutLogInfo info);

	@Override
	OutLogInfo read(Cursor c) {
		OutLogInfo info = new OutLogInfo();
		if (mItemType == OutLogInfo.ITEM_TYPE_GROUP) {
			info.gid = l(c, mKey);
		} else {
			info.uid = i(c, mKey);
		}
		info.type = mItemType;
		info.subtype = i(c, "type");
		info.stamp = l(c, "stamp");
		info.dir = i(c, "dir");
		info.unreadCnt = i(c, "unreadCnt");
		info.callStatus = i(c, "callStatus");
		info.stickTop = i(c, "stickTop");
		info.msg = s(c, "msg");
		info.name = s(c, "name");
		return info;
	}

	OutLogInfo get(long key) {
		return first(mKey + "=?", null, key);
	}

	public ArrayList<OutLogInfo> getAllOutLogInfos() {
		return list(null, "stamp DESC");
	}

	/**
	 * Replaces the entry with info. The unread count grows by info.unreadCnt for anything not
	 * sent by this user (dir CHAT_DIR_OUT), and the stored stick-top state is kept.
	 */
	void add(OutLogInfo info) {
		add(info, info.dir == OutLogInfo.CHAT_DIR_OUT ? 0 : info.unreadCnt);
	}

	/**
	 * Replaces the entry with info, growing the stored unread count by unreadAdd.
	 */
	void add(OutLogInfo info, int unreadAdd) {
		OutLogInfo old = get(key(info));
		ContentValues cv = new ContentValues();
		cv.put(mKey, key(info));
		cv.put("type", info.subtype);
		cv.put("stamp", info.stamp);
		cv.put("dir", info.dir);
		cv.put("unreadCnt", (old == null ? 0 : old.unreadCnt) + unreadAdd);
		cv.put("callStatus", info.callStatus);
		cv.put("stickTop", old == null ? info.stickTop : old.stickTop);
		cv.put("msg", info.msg);
		cv.put("name", info.name);
		save(cv, mKey + "=?", key(info));
		mService.setCallLogDirty(true);
	}

	/**
	 * Raises only the unread count of the entry: by info.unreadCnt when useCount, else by one.
	 */
	public void updateUnread(OutLogInfo info, boolean useCount) {
		db().execSQL("UPDATE " + mTable + " SET unreadCnt=IFNULL(unreadCnt,0)+? WHERE " + mKey + "=?",
				new Object[] { useCount ? info.unreadCnt : 1, key(info) });
		mService.setCallLogDirty(true);
	}

	void clearUnread(long key) {
		ContentValues cv = new ContentValues();
		cv.put("unreadCnt", 0);
		update(cv, mKey + "=?", key);
		mService.setCallLogDirty(true);
	}

	void remove(long key) {
		delete(mKey + "=?", key);
		mService.setCallLogDirty(true);
	}

	public int getAllUnread() {
		return (int) aggregate("SUM(unreadCnt)", null);
	}
}
