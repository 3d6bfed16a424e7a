package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ProtoUInfo rows keyed by uid, shared by udb (buddies) and guest. sign holds career, addr holds
 * address and label holds stick_top. guest has no vseq, label, remark, category or auto_pickup
 * column, and udb has no type or fileName column.
 */
abstract class UInfoTable extends DBTable<ProtoUInfo> {

	/**
	 * Column to the ProtoUInfo.UPDATE_FLAG_ bit that lets a partial write (flag != 0) change it.
	 * sign, type and fileName have no bit and are only written by a full write.
	 */
	private static final HashMap<String, Integer> FLAGS = new HashMap<String, Integer>();
	static {
		FLAGS.put("nick", ProtoUInfo.UPDATE_FLAG_NICK);
		FLAGS.put("status", ProtoUInfo.UPDATE_FLAG_STATUS);
		FLAGS.put("sex", ProtoUInfo.UPDATE_FLAG_SEX);
		FLAGS.put("age", ProtoUInfo.UPDATE_FLAG_AGE);
		FLAGS.put("addr", ProtoUInfo.UPDATE_FLAG_ADDRESS);
		FLAGS.put("buddystamp", ProtoUInfo.UPDATE_FLAG_BUDDY_STAMP);
		FLAGS.put("source", ProtoUInfo.UPDATE_FLAG_SOURCE);
		FLAGS.put("imgseq", ProtoUInfo.UPDATE_FLAG_IMAGESEQ);
		FLAGS.put("vseq", ProtoUInfo.UPDATE_FLAG_VOICESEQ);
		FLAGS.put("passport", ProtoUInfo.UPDATE_FLAG_PASSPORT);
		FLAGS.put("mobile", ProtoUInfo.UPDATE_FLAG_MOBILE);
		FLAGS.put("remark", ProtoUInfo.UPDATE_FLAG_REMARK);
		FLAGS.put("category", ProtoUInfo.UPDATE_FLAG_CATEGORY);
		FLAGS.put("auto_pickup", ProtoUInfo.UPDATE_FLAG_AUDO_PICKUP);
		FLAGS.put("label", ProtoUInfo.UPDATE_FLAG_STICK_TOP);
	}

	private final boolean mGuest;

	UInfoTable(SQLiteOpenHelper helper, String table, boolean guest) {
		super(helper, table);
		mGuest = guest;
	}

	@Override
	ProtoUInfo read(Cursor c) {
		ProtoUInfo u = new ProtoUInfo();
		u.uid = i(c, "uid");
		u.nick = s(c, "nick");
		u.mobile = s(c, "mobile");
		u.passport = s(c, "passport");
		u.career = s(c, "sign");
		u.address = s(c, "addr");
		u.sex = i(c, "sex");
		u.age = i(c, "age");
		u.status = s(c, "status");
		u.imgseq = i(c, "imgseq");
		u.source = i(c, "source");
		u.buddyStamp = l(c, "buddystamp");
		if (mGuest) {
			u.type = i(c, "type");
			u.fileName = s(c, "fileName");
		} else {
			u.voiceseq = i(c, "vseq");
			u.stick_top = i(c, "label");
			u.remark = s(c, "remark");
			u.category = i(c, "category");
			u.auto_pickup = i(c, "auto_pickup");
		}
		return u;
	}

	private ContentValues values(ProtoUInfo u) {
		ContentValues cv = new ContentValues();
		cv.put("uid", u.uid);
		cv.put("nick", u.nick);
		cv.put("mobile", u.mobile);
		cv.put("passport", u.passport);
		cv.put("sign", u.career);
		cv.put("addr", u.address);
		cv.put("sex", u.sex);
		cv.put("age", u.age);
		cv.put("status", u.status);
		cv.put("imgseq", u.imgseq);
		cv.put("source", u.source);
		cv.put("buddystamp", u.buddyStamp);
		if (mGuest) {
			cv.put("type", u.type);
			cv.put("fileName", u.fileName);
		} else {
			cv.put("vseq", u.voiceseq);
			cv.put("label", u.stick_top);
			cv.put("remark", u.remark);
			cv.put("category", u.category);
			cv.put("auto_pickup", u.auto_pickup);
		}
		return cv;
	}

	ProtoUInfo get(int uid) {
		return first("uid=?", null, uid);
	}

	/**
	 * Writes every column, replacing the stored row; a text the info does not carry (null, as a
	 * profile query leaves passport and remark) keeps the stored one.
	 */
	void add(ProtoUInfo u) {
		ContentValues cv = values(u);
		for (String col : new ArrayList<String>(cv.keySet())) {
			if (cv.get(col) == null) {
				cv.remove(col);
			}
		}
		save(cv, "uid=?", u.uid);
	}

	/**
	 * Writes only the columns whose bit is set in u.flag; a missing row is created with them.
	 */
	void add2(ProtoUInfo u) {
		ContentValues cv = values(u);
		for (String col : new ArrayList<String>(cv.keySet())) {
			Integer bit = FLAGS.get(col);
			if (!col.equals("uid") && (bit == null || (u.flag & bit) == 0)) {
				cv.remove(col);
			}
		}
		save(cv, "uid=?", u.uid);
	}

	void remove(int uid) {
		delete("uid=?", uid);
	}
}
