package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoContact;

import java.util.ArrayList;

/**
 * Phone contacts, table contact: one row per phone number, uid 0 until the number is matched to
 * a user. permission 1 hides the contact from the buddy list.
 */
public class ContactTable extends DBTable<ProtoContact> {

	private static final int PERMISSION_HIDE = 1;

	ContactTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_CONTACT);
	}

	@Override
	ProtoContact read(Cursor c) {
		ProtoContact info = new ProtoContact();
		info.uid = i(c, "uid");
		info.mobile = s(c, "phone");
		info.nick = s(c, "nick");
		info.permission = i(c, "permission");
		return info;
	}

	public ProtoContact getContact(String mobile) {
		return first("phone=?", null, nz(mobile));
	}

	public ProtoContact getContact(int uid) {
		return first("uid=?", null, uid);
	}

	public ArrayList<ProtoContact> getAllContacts() {
		return list(null, null);
	}

	/**
	 * Contacts whose uid is no buddy, hidden ones left out.
	 */
	public ArrayList<ProtoContact> getContactsNotBuddy() {
		return list("(permission IS NULL OR permission<>?) AND uid NOT IN (SELECT uid FROM " + DBSQLs.TABLE_UDB + ")",
				null, PERMISSION_HIDE);
	}

	/**
	 * A known number keeps its uid and permission and only takes the new nick.
	 */
	public void addContact(String mobile, String nick) {
		ContentValues cv = new ContentValues();
		cv.put("nick", nick);
		if (update(cv, "phone=?", nz(mobile)) == 0) {
			cv.put("phone", mobile);
			cv.put("uid", 0);
			cv.put("permission", 0);
			insert(cv);
		}
	}

	public void updateContact(String mobile, int uid) {
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		update(cv, "phone=?", nz(mobile));
	}

	public void updateContact(String mobile, int uid, int permission) {
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("permission", permission);
		update(cv, "phone=?", nz(mobile));
	}

	public void removeContact(String mobile) {
		delete("phone=?", nz(mobile));
	}
}
