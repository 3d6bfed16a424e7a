package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoBuddyCardInfo;

/**
 * Buddy cards, table buddyCard: peer is the conversation, content_uid and content_nick the
 * buddy on the card, isNew 1 until the conversation is seen.
 */
public class BuddyCardTable extends DBTable<ProtoBuddyCardInfo> {

	BuddyCardTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_BUDDYCARD);
	}

	@Override
	ProtoBuddyCardInfo read(Cursor c) {
		ProtoBuddyCardInfo bc = new ProtoBuddyCardInfo();
		bc.peer = i(c, "peer");
		bc.uid = i(c, "content_uid");
		bc.nick = s(c, "content_nick");
		bc.sstamp = l(c, "sstamp");
		bc.lstamp = l(c, "lstamp");
		bc.dir = i(c, "dir");
		return bc;
	}

	public boolean hasBuddyCard(long sstamp) {
		return aggregate("COUNT(*)", "sstamp=?", sstamp) > 0;
	}

	public void removeBuddyCard(long sstamp, int peer, int uid) {
		delete("sstamp=? AND peer=? AND content_uid=?", sstamp, peer, uid);
	}

	public void updateBuddyCardStatus(int peer) {
		ContentValues cv = new ContentValues();
		cv.put("isNew", 0);
		update(cv, "peer=?", peer);
	}
}
