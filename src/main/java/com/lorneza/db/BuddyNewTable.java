package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoInviteInfo;

import java.util.ArrayList;

/**
 * New buddies, table udb_new: one row per uid for recommendations (status 1), outgoing invites
 * (3), incoming invites (4), accepts sent (5) and accepted buddies (6). Invite stamps are in
 * milliseconds, recommendation stamps in seconds.
 */
public class BuddyNewTable extends DBTable<ProtoInviteInfo> {

	BuddyNewTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_UDB_NEW);
	}

	@Override
	ProtoInviteInfo read(Cursor c) {
		ProtoInviteInfo info = new ProtoInviteInfo();
		info.uid = i(c, "uid");
		info.nick = s(c, "nick");
		info.status = i(c, "status");
		info.source = i(c, "source");
		info.msg = s(c, "msg");
		info.stamp = l(c, "stamp");
		info.isnew = i(c, "isnew");
		return info;
	}

	public ProtoInviteInfo getBuddyNew(int uid) {
		return first("uid=?", null, uid);
	}

	public ArrayList<ProtoInviteInfo> getAllBuddyNews() {
		return list(null, "stamp DESC");
	}

	public void addBuddyNew(ProtoInviteInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("uid", info.uid);
		cv.put("nick", info.nick);
		cv.put("status", info.status);
		cv.put("source", info.source);
		cv.put("msg", info.msg);
		cv.put("stamp", info.stamp);
		cv.put("isnew", info.isnew);
		save(cv, "uid=?", info.uid);
	}

	public void updateNewBuddyStatus(int uid, int status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		update(cv, "uid=?", uid);
	}

	public void removeBuddyNew(int uid) {
		delete("uid=?", uid);
	}

	/**
	 * Clears isnew on every row.
	 */
	public void clearNewFlag() {
		ContentValues cv = new ContentValues();
		cv.put("isnew", 0);
		update(cv, "isnew<>?", 0);
	}

	/**
	 * Newest stamp of any row that is not a recommendation, in milliseconds.
	 */
	public long getLastIvtStamp() {
		return aggregate("MAX(stamp)", "status<>?", 1);
	}

	/**
	 * Newest recommendation stamp, in seconds.
	 */
	public long getlatestRecommendStamp() {
		return aggregate("MAX(stamp)", "status=?", 1);
	}
}
