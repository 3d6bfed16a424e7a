/*
 * Appends check-ins and lists them back by stamp; nothing is keyed, so the same check-in saved
 * twice is stored twice.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoCheckin;

import java.util.ArrayList;

/**
 * Check-in history, table checkin; every check-in is a new row.
 */
public class CheckinTable extends DBTable<ProtoCheckin> {

	CheckinTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_CHECKIN);
	}

	@Override
	ProtoCheckin read(Cursor c) {
		ProtoCheckin ck = new ProtoCheckin();
		ck.uid = i(c, "uid");
		// lat and lot are read as int, the same type they are written from.
		ck.lat = i(c, "lat");
		ck.lot = i(c, "lot");
		ck.address = s(c, "address");
		ck.image_url = s(c, "image_url");
		ck.status = s(c, "status");
		ck.stamp = l(c, "stamp");
		return ck;
	}

	public void addCheckin(ProtoCheckin ck) {
		ContentValues cv = new ContentValues();
		cv.put("uid", ck.uid);
		cv.put("lat", ck.lat);
		cv.put("lot", ck.lot);
		cv.put("address", ck.address);
		cv.put("image_url", ck.image_url);
		cv.put("status", ck.status);
		cv.put("stamp", ck.stamp);
		// Plain insert, unlike the save other tables use, so no existing row is replaced.
		insert(cv);
	}

	public ArrayList<ProtoCheckin> getCheckins() {
		// Ascending stamp puts the oldest check-in first.
		return list(null, "stamp");
	}
}
