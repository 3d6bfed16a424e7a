/*
 * Stores one ProtoGInfo per gid. read rebuilds the object from a row, parsing ulist and plist from
 * their stored strings, and values builds the matching ContentValues. addGroup saves that full
 * set. addGroup2 first trims it to the columns whose bits are set in ginfo.flag, using the FLAGS
 * map, then saves it the same way keyed on gid.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoGInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups, table ginfo, one row per gid. ulist and plist are stored as comma lists, notify holds
 * notifyType and save holds saveGroup.
 */
public class GroupTable extends DBTable<ProtoGInfo> {

	/**
	 * Column to the ProtoGInfo.UPDATE_FLAG_ bit that lets addGroup2 change it.
	 */
	private static final HashMap<String, Integer> FLAGS = new HashMap<String, Integer>();
	static {
		FLAGS.put("owner", ProtoGInfo.UPDATE_FLAG_OWNER);
		FLAGS.put("type", ProtoGInfo.UPDATE_FLAG_TYPE);
		FLAGS.put("name", ProtoGInfo.UPDATE_FLAG_NAME);
		FLAGS.put("imgSeq", ProtoGInfo.UPDATE_FLAG_IMG_SEQ);
		FLAGS.put("tags", ProtoGInfo.UPDATE_FLAG_TAGS);
		// lat and lot share one bit, so a location update in addGroup2 always writes both columns
		// together.
		FLAGS.put("lat", ProtoGInfo.UPDATE_FLAG_LAT_LOT);
		FLAGS.put("lot", ProtoGInfo.UPDATE_FLAG_LAT_LOT);
		FLAGS.put("addr", ProtoGInfo.UPDATE_FLAG_ADDR);
		FLAGS.put("intro", ProtoGInfo.UPDATE_FLAG_INTRO);
		FLAGS.put("ulist", ProtoGInfo.UPDATE_FLAG_ULIST);
		FLAGS.put("auth", ProtoGInfo.UPDATE_FLAG_AUTH);
		FLAGS.put("stamp", ProtoGInfo.UPDATE_FLAG_STAMP);
		FLAGS.put("label", ProtoGInfo.UPDATE_FLAG_LABEL);
		FLAGS.put("notify", ProtoGInfo.UPDATE_FLAG_NOTIFY_TYPE);
		FLAGS.put("save", ProtoGInfo.UPDATE_FLAG_SAVE_GROUP);
		FLAGS.put("relation", ProtoGInfo.UPDATE_FLAG_RELATION);
		FLAGS.put("activeStamp", ProtoGInfo.UPDATE_FLAG_ACTIVE_STAMP);
		FLAGS.put("memberCnt", ProtoGInfo.UPDATE_FLAG_MEMBER_COUNT);
		FLAGS.put("plist", ProtoGInfo.UPDATE_FLAG_PLIST);
		FLAGS.put("isPortraitDirty", ProtoGInfo.UPDATE_FLAG_IS_PORTRAIT_DIRTY);
	}

	GroupTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_GINFO);
	}

	@Override
	ProtoGInfo read(Cursor c) {
		ProtoGInfo g = new ProtoGInfo();
		g.gid = l(c, "gid");
		g.owner = i(c, "owner");
		g.type = i(c, "type");
		g.name = s(c, "name");
		g.ulist = ProtoGInfo.parseUListString(s(c, "ulist"));
		g.stamp = l(c, "stamp");
		g.label = i(c, "label");
		g.notifyType = i(c, "notify");
		g.saveGroup = i(c, "save");
		g.lat = i(c, "lat");
		g.lot = i(c, "lot");
		g.addr = s(c, "addr");
		g.tags = s(c, "tags");
		g.imgSeq = i(c, "imgSeq");
		g.intro = s(c, "intro");
		g.relation = i(c, "relation");
		g.activeStamp = l(c, "activeStamp");
		g.memberCnt = i(c, "memberCnt");
		// plist is parsed with parseUListString as well, so its stored form must match what
		// getPListString writes in values.
		g.plist = ProtoGInfo.parseUListString(s(c, "plist"));
		g.isPortraitDirty = i(c, "isPortraitDirty");
		g.auth = i(c, "auth");
		return g;
	}

	private ContentValues values(ProtoGInfo g) {
		ContentValues cv = new ContentValues();
		cv.put("gid", g.gid);
		cv.put("owner", g.owner);
		cv.put("type", g.type);
		cv.put("name", g.name);
		// Member lists are stored as strings; read turns them back into lists with
		// ProtoGInfo.parseUListString.
		cv.put("ulist", g.getUListString());
		cv.put("stamp", g.stamp);
		cv.put("label", g.label);
		cv.put("notify", g.notifyType);
		cv.put("save", g.saveGroup);
		cv.put("lat", g.lat);
		cv.put("lot", g.lot);
		cv.put("addr", g.addr);
		cv.put("tags", g.tags);
		cv.put("imgSeq", g.imgSeq);
		cv.put("intro", g.intro);
		cv.put("relation", g.relation);
		cv.put("activeStamp", g.activeStamp);
		cv.put("memberCnt", g.memberCnt);
		cv.put("plist", g.getPListString());
		cv.put("isPortraitDirty", g.isPortraitDirty);
		cv.put("auth", g.auth);
		return cv;
	}

	public ProtoGInfo getGroup(long gid) {
		return first("gid=?", null, gid);
	}

	public ArrayList<ProtoGInfo> getGroups() {
		return list(null, null);
	}

	public void addGroup(ProtoGInfo ginfo) {
		addGroup(ginfo, true);
	}

	/**
	 * Writes every column; with setSaveGroup false a stored row keeps its save value.
	 */
	public void addGroup(ProtoGInfo ginfo, boolean setSaveGroup) {
		ContentValues cv = values(ginfo);
		if (!setSaveGroup) {
			// Removing the entry leaves the save column out of the write, so a stored row keeps
			// its saveGroup value.
			cv.remove("save");
		}
		save(cv, "gid=?", ginfo.gid);
	}

	/**
	 * Writes only the columns whose bit is set in ginfo.flag; a missing row is created with them.
	 */
	public void addGroup2(ProtoGInfo ginfo) {
		ContentValues cv = values(ginfo);
		// The key set is copied because entries are removed from cv inside the loop.
		for (String col : new ArrayList<String>(cv.keySet())) {
			Integer bit = FLAGS.get(col);
			// gid is always kept because it selects the row, and a column with no FLAGS entry is
			// never written here. For example, with only UPDATE_FLAG_NAME set in flag, cv ends
			// with just gid and name.
			if (!col.equals("gid") && (bit == null || (ginfo.flag & bit) == 0)) {
				cv.remove(col);
			}
		}
		save(cv, "gid=?", ginfo.gid);
	}

	public void removeGroup(long gid) {
		delete("gid=?", gid);
	}

	public long getLatestGroupStamp() {
		// Highest stamp over all stored groups.
		return aggregate("MAX(stamp)", null);
	}
}
