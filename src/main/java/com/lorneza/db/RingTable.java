package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.lorneza.protobase.ProtoRingInfo;

import java.util.ArrayList;

/**
 * Ring tones, table ring, one row per id. getRings hands out one map, read once, so the status and
 * playing marks RingtoneService sets on its rings stay.
 */
public class RingTable extends DBTable<ProtoRingInfo> {

	private SparseArray<ProtoRingInfo> mRings = null;

	RingTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_RING);
	}

	@Override
	ProtoRingInfo read(Cursor c) {
		ProtoRingInfo ring = new ProtoRingInfo();
		ring.id = i(c, "id");
		ring.type = i(c, "type");
		ring.name = s(c, "name");
		ring.url = s(c, "url");
		ring.status = i(c, "status");
		return ring;
	}

	public synchronized void addRing(ProtoRingInfo ring) {
		ContentValues cv = new ContentValues();
		cv.put("id", ring.id);
		cv.put("type", ring.type);
		cv.put("name", ring.name);
		cv.put("url", ring.url);
		cv.put("status", ring.status);
		save(cv, "id=?", ring.id);
		if (mRings != null) {
			mRings.put(ring.id, ring);
		}
	}

	public synchronized SparseArray<ProtoRingInfo> getRings() {
		if (mRings == null) {
			mRings = new SparseArray<ProtoRingInfo>();
			ArrayList<ProtoRingInfo> all = list(null, null);
			for (ProtoRingInfo ring : all) {
				mRings.put(ring.id, ring);
			}
		}
		return mRings;
	}
}
