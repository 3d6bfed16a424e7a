package com.iflytek.cloud.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Stand-in for the iFlytek SDK's contact reader: on a background thread it reads the device's
 * contact names and hands them to the listener, one name a line.
 */
public class ContactManager {
	public interface ContactListener {
		void onContactQueryFinish(String contactInfos, boolean changeFlag);
	}

	private final Context mContext;
	private final ContactListener mListener;

	private ContactManager(Context context, ContactListener listener) {
		mContext = context;
		mListener = listener;
	}

	public static ContactManager createManager(Context context, ContactListener listener) {
		return new ContactManager(context, listener);
	}

	public void asyncQueryAllContactsName() {
		new Thread("ContactManager") {
			public void run() {
				StringBuilder names = new StringBuilder();
				Cursor c = null;
				try {
					c = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
							new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
					while (c != null && c.moveToNext()) {
						if (c.getString(0) != null) {
							names.append(c.getString(0)).append('\n');
						}
					}
				} catch (RuntimeException e) {
					// no contacts provider or no permission: an empty list
				} finally {
					if (c != null) {
						c.close();
					}
				}
				mListener.onContactQueryFinish(names.toString(), true);
			}
		}.start();
	}
}
