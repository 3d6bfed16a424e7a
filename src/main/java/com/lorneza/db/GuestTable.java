/*
 * Gives guest names to UInfoTable, built in guest mode so rows carry type and fileName instead of
 * the buddy-only columns. getGuest, addGuest and addGuest2 pass straight to get, add and add2.
 */
package com.lorneza.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users who are not buddies, table guest. City users are the rows of type
 * ProtoUInfo.TYPE_CITY_USER.
 */
public class GuestTable extends UInfoTable {

	GuestTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_GUEST, true);
	}

	public ProtoUInfo getGuest(int uid) {
		return get(uid);
	}

	public void addGuest(ProtoUInfo uinfo) {
		add(uinfo);
	}

	public void addGuest2(ProtoUInfo uinfo) {
		add2(uinfo);
	}

	public ConcurrentHashMap<Integer, ProtoUInfo> getCityUsers() {
		ConcurrentHashMap<Integer, ProtoUInfo> ret = new ConcurrentHashMap<Integer, ProtoUInfo>();
		// Each city-user row is put under its uid; if a uid repeats, the last row read wins.
		ArrayList<ProtoUInfo> users = list("type=?", null, ProtoUInfo.TYPE_CITY_USER);
		for (ProtoUInfo u : users) {
			ret.put(u.uid, u);
		}
		return ret;
	}

	public void removeCityUsers() {
		delete("type=?", ProtoUInfo.TYPE_CITY_USER);
	}
}
