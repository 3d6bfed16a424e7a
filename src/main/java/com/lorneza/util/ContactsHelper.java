/*
 * Watches the system contacts URI and batches changes: the first change starts a two-minute
 * one-shot AsyncTimer, and later changes are ignored while it runs. When the timer fires, contacts
 * are imported through LoginService if the user is logged in. A burst of edits therefore leads to
 * one import. Nothing is observed until startObserveContact is called.
 */
package com.lorneza.util;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.ContactsContract;

import com.lorneza.app.TopcallApplication;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.AsyncTimer;
import com.lorneza.protobase.ProtoLog;

public class ContactsHelper implements AsyncTimer.TimerCallback {
	private static ContactsHelper mInstance = null;

	public static ContactsHelper getInstance() {
		if (mInstance == null) {
			synchronized (ContactsHelper.class) {
				if (mInstance == null) {
					mInstance = new ContactsHelper();
				}
			}
		}
		return mInstance;
	}

	private ContactContentObserver observer = new ContactContentObserver(null);
	private AsyncTimer mTimer = null;

	public ContactsHelper() {
		// The delay is 2 * 60 * 1000 = 120000 ms, counted from the first change of a burst.
		mTimer = new AsyncTimer(this, 2 * 60 * 1000, false);
	}

	public void startObserveContact() {
		if (TopcallApplication.context() != null) {
			TopcallApplication.context().getContentResolver()
					.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, observer);
		}
	}

	private class ContactContentObserver extends ContentObserver {
		public ContactContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			ProtoLog.log("ContactContentObserver.onChange called, isRunning "
					+ mTimer.isRunning());
			if (mTimer.isRunning()) {
				return;
			} else {
				mTimer.startTimer();
			}
		}
	}

	@Override
	public void onTimeOut() {
		ProtoLog.log("ContactContentObserver.onChanged, time to import contacts.");
		// The timer is stopped before importing so the next change can start a new countdown. If
		// the user is not logged in, the change is dropped without any retry.
		mTimer.stopTimer();
		if (LoginService.getInstance().isLogined()) {
			LoginService.getInstance().importContacts(0);
		}
	}
}
