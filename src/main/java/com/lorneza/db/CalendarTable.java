/*
 * Persists CalendarItem rows by uuid, turning the Calendar into epoch milliseconds on write and
 * back into a fresh Calendar on read. Lists come ordered by time ascending, the latest entry by
 * time descending; removal is by uuid or by peer plus creation stamp.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.model.CalendarItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Schedule entries, table calendar, one row per uuid. time holds the entry's calendar time in
 * milliseconds. A peer of 0 in a query means every peer.
 */
public class CalendarTable extends DBTable<CalendarItem> {

	CalendarTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_CALENDAR);
	}

	@Override
	CalendarItem read(Cursor c) {
		CalendarItem item = new CalendarItem();
		item.uuid = s(c, "uuid");
		item.peer = i(c, "peer");
		// A new Calendar per row, so read items never share one instance.
		item.calendar = Calendar.getInstance();
		item.calendar.setTimeInMillis(l(c, "time"));
		item.msg = s(c, "msg");
		item.dir = i(c, "dir");
		item.status = i(c, "status");
		item.createdTs = l(c, "createdts");
		return item;
	}

	public void addCalendar(CalendarItem item) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", item.uuid);
		cv.put("peer", item.peer);
		// A null calendar is stored as time 0.
		cv.put("time", item.calendar == null ? 0 : item.calendar.getTimeInMillis());
		cv.put("msg", item.msg);
		cv.put("dir", item.dir);
		cv.put("status", item.status);
		cv.put("createdts", item.createdTs);
		// nz binds a null uuid as the empty string rather than the text "null" that args would
		// produce from String.valueOf.
		save(cv, "uuid=?", nz(item.uuid));
	}

	public CalendarItem getCalendar(String uuid) {
		return first("uuid=?", null, nz(uuid));
	}

	public ArrayList<CalendarItem> getCalendars() {
		return list(null, "time");
	}

	public ArrayList<CalendarItem> getCalendars(int uid) {
		// With uid 0 no peer filter is applied, so every peer's entries come back.
		return uid == 0 ? list(null, "time") : list("peer=?", "time", uid);
	}

	/**
	 * The entry with the latest time for uid, or null.
	 */
	public CalendarItem getLatestCalendars(int uid) {
		return uid == 0 ? first(null, "time DESC") : first("peer=?", "time DESC", uid);
	}

	public void removeCalendar(String uuid) {
		delete("uuid=?", nz(uuid));
	}

	public void removeCalendar(int uid, long createdTs) {
		// Both peer and createdts must match; entries of that peer with another creation stamp
		// stay.
		delete("peer=? AND createdts=?", uid, createdTs);
	}
}
