package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Common access to one table of the database DBService opens. Every value reaches SQLite as a
 * bound argument (selectionArgs or ContentValues), never inside the SQL text. T is the record
 * type one row is read into.
 */
abstract class DBTable<T> {

	private final SQLiteOpenHelper mHelper;
	protected final String mTable;

	DBTable(SQLiteOpenHelper helper, String table) {
		mHelper = helper;
		mTable = table;
	}

	protected SQLiteDatabase db() {
		return mHelper.getWritableDatabase();
	}

	protected static String[] args(Object... values) {
		String[] ret = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			ret[i] = String.valueOf(values[i]);
		}
		return ret;
	}

	protected Cursor query(String where, String orderBy, Object... values) {
		return db().query(mTable, null, where, where == null ? null : args(values), null, null, orderBy);
	}

	abstract T read(Cursor c);

	/**
	 * The first matching row, or null when none matches.
	 */
	protected T first(String where, String orderBy, Object... values) {
		Cursor c = query(where, orderBy, values);
		try {
			return c.moveToFirst() ? read(c) : null;
		} finally {
			c.close();
		}
	}

	protected ArrayList<T> list(String where, String orderBy, Object... values) {
		ArrayList<T> ret = new ArrayList<T>();
		Cursor c = query(where, orderBy, values);
		try {
			while (c.moveToNext()) {
				ret.add(read(c));
			}
		} finally {
			c.close();
		}
		return ret;
	}

	protected int delete(String where, Object... values) {
		return db().delete(mTable, where, where == null ? null : args(values));
	}

	protected int update(ContentValues cv, String where, Object... values) {
		return db().update(mTable, cv, where, args(values));
	}

	protected void insert(ContentValues cv) {
		db().insert(mTable, null, cv);
	}

	/**
	 * Updates the rows matching where, or inserts cv when none matches.
	 */
	protected void save(ContentValues cv, String where, Object... values) {
		if (update(cv, where, values) == 0) {
			insert(cv);
		}
	}

	/**
	 * First column of the first row of an aggregate over this table, 0 when it is NULL.
	 */
	protected long aggregate(String expr, String where, Object... values) {
		Cursor c = db().rawQuery("SELECT " + expr + " FROM " + mTable
				+ (where == null ? "" : " WHERE " + where), where == null ? null : args(values));
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	protected static int i(Cursor c, String col) {
		return c.getInt(c.getColumnIndexOrThrow(col));
	}

	protected static long l(Cursor c, String col) {
		return c.getLong(c.getColumnIndexOrThrow(col));
	}

	protected static String s(Cursor c, String col) {
		return c.getString(c.getColumnIndexOrThrow(col));
	}

	protected static String nz(String value) {
		return value == null ? "" : value;
	}
}
