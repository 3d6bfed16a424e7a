package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoHttpRetry;

import java.util.ArrayList;

/**
 * HTTP requests waiting to be sent again, table httpRetry, one row per sequence. A request is the
 * same as another when type, url and urlParams match.
 */
public class HttpRetryTable extends DBTable<ProtoHttpRetry> {

	private static final String SAME = "type=? AND IFNULL(url,'')=? AND IFNULL(urlParams,'')=?";

	HttpRetryTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_HTTP_RETRY);
	}

	@Override
	ProtoHttpRetry read(Cursor c) {
		ProtoHttpRetry r = new ProtoHttpRetry();
		r.sequence = i(c, "sequence");
		r.type = i(c, "type");
		r.url = s(c, "url");
		r.urlParams = s(c, "urlParams");
		r.stamp = l(c, "stamp");
		r.retryTimes = i(c, "retryTimes");
		return r;
	}

	public int getNextHttpRetrySequence() {
		return (int) aggregate("MAX(sequence)", null) + 1;
	}

	public void addHttpRetry(ProtoHttpRetry r) {
		ContentValues cv = new ContentValues();
		cv.put("sequence", r.sequence);
		cv.put("type", r.type);
		cv.put("url", r.url);
		cv.put("urlParams", r.urlParams);
		cv.put("stamp", r.stamp);
		cv.put("retryTimes", r.retryTimes);
		insert(cv);
	}

	/**
	 * Counts one more try of the stored request matching r, which moves to r's sequence.
	 */
	public void updateHttpRetry(ProtoHttpRetry r) {
		ContentValues cv = new ContentValues();
		cv.put("sequence", r.sequence);
		cv.put("retryTimes", r.retryTimes + 1);
		update(cv, SAME, r.type, nz(r.url), nz(r.urlParams));
	}

	public ProtoHttpRetry getHttpRetry(int sequence) {
		return first("sequence=?", null, sequence);
	}

	public ArrayList<ProtoHttpRetry> getHttpRetryList() {
		return list(null, "sequence");
	}

	public boolean isDupHttpRetry(int type, String url, String urlParams) {
		return aggregate("COUNT(*)", SAME, type, nz(url), nz(urlParams)) > 0;
	}

	public void removeHttpRetry(int sequence) {
		delete("sequence=?", sequence);
	}
}
