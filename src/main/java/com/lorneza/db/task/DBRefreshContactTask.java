package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.ui.task.UIUpdateContactTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gives the contacts whose mobile a recommended user carries that user's uid, then hands the
 * mobile-to-uid pairs to the match screen.
 */
public class DBRefreshContactTask implements Runnable {
	private ArrayList<ProtoInviteInfo> mBuddies = null;

	public DBRefreshContactTask(ArrayList<ProtoInviteInfo> buddies) {
		mBuddies = buddies;
	}

	@Override
	public void run() {
		// Entries without uid or mobile are skipped.
		HashMap<String, String> mobileToUid = new HashMap<String, String>();
		for (int i = 0; i < mBuddies.size(); i++) {
			ProtoInviteInfo buddy = mBuddies.get(i);
			if (buddy.uid != 0 && buddy.mobile != null && !buddy.mobile.isEmpty()) {
				DBService.getInstance().getContactTable().updateContact(buddy.mobile, buddy.uid);
				mobileToUid.put(buddy.mobile, Integer.toString(buddy.uid));
			}
		}
		if (!mobileToUid.isEmpty()) {
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null) {
				activity.runOnUiThread(new UIUpdateContactTask(mobileToUid));
			}
		}
	}
}
