/*
 * Writes and reads ProtoLbzInfo shop rows. addLbzItem writes every field under lid, and
 * getLbzItems reads the whole table back through read into an array.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoLbzInfo;

import java.util.ArrayList;

/**
 * Local shops, table lbz, one row per lid.
 */
public class LbzTable extends DBTable<ProtoLbzInfo> {

	LbzTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_LBZ);
	}

	@Override
	ProtoLbzInfo read(Cursor c) {
		ProtoLbzInfo item = new ProtoLbzInfo();
		item.lid = l(c, "lid");
		item.cat = i(c, "cat");
		item.status = i(c, "status");
		item.level = i(c, "level");
		item.orders = i(c, "orders");
		item.prized = i(c, "prized");
		item.blamed = i(c, "blamed");
		item.lat = i(c, "lat");
		item.lot = i(c, "lot");
		item.addr = s(c, "addr");
		item.name = s(c, "name");
		item.menu = s(c, "menu");
		return item;
	}

	public void addLbzItem(ProtoLbzInfo item) {
		ContentValues cv = new ContentValues();
		cv.put("lid", item.lid);
		cv.put("cat", item.cat);
		cv.put("status", item.status);
		cv.put("level", item.level);
		cv.put("orders", item.orders);
		cv.put("prized", item.prized);
		cv.put("blamed", item.blamed);
		cv.put("lat", item.lat);
		cv.put("lot", item.lot);
		cv.put("addr", item.addr);
		cv.put("name", item.name);
		cv.put("menu", item.menu);
		// lid picks the row, so adding a shop that is already stored overwrites its counts, such
		// as orders and blamed, with the new values rather than adding to them.
		save(cv, "lid=?", item.lid);
	}

	public ProtoLbzInfo[] getLbzItems() {
		ArrayList<ProtoLbzInfo> all = list(null, null);
		// The array is sized to the list, so an empty table gives an empty array, not null.
		return all.toArray(new ProtoLbzInfo[all.size()]);
	}
}
