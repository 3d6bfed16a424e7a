/*
 * Stores a batch of invite entries in the new-buddy table and asks the login service to look up
 * any uid whose nick is empty or equals the localized new-user string. It then posts a UI task,
 * carrying the batch and the summed unread counts of both out-log tables, on the active activity's
 * UI thread.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.ui.task.UIUpdateBuddyInviteTask;
import com.syrotix.R;

import java.util.ArrayList;

public class DBUpdateBuddyInvoutTask implements Runnable
{
	private ArrayList<ProtoInviteInfo> mBuddies = new ArrayList<ProtoInviteInfo>();

	public DBUpdateBuddyInvoutTask(ArrayList<ProtoInviteInfo> buddies)
	{
		mBuddies = buddies;
	}

	@Override
	public void run()
	{

		// An empty batch skips everything, including the UI refresh.
		if (mBuddies.size() == 0)
		{
			return;
		}

		ArrayList<Integer> guests = new ArrayList<Integer>();
		for (int i = 0; i < mBuddies.size(); i++)
		{
			ProtoInviteInfo buddy = mBuddies.get(i);
			// Entries with uid 0 are neither stored nor looked up.
			if (buddy.uid != 0)
			{
				if (buddy.nick == null || buddy.nick.length() == 0)
				{
					guests.add(buddy.uid);
				}
				else if (buddy.nick.compareTo(TopcallApplication.context().getString(R.string.str_new_user)) == 0)
				{
					guests.add(buddy.uid);
				}
				DBService.getInstance().getBuddyNewTable().addBuddyNew(buddy);
			}
		}

		if (guests.size() > 0)
		{
			LoginService.getInstance().queryGuests(guests);
		}

		int unread = DBService.getInstance().getOutLogTable().getAllUnread() + DBService.getInstance().getGroupOutLogTable().getAllUnread();

		UIUpdateBuddyInviteTask uiTask = new UIUpdateBuddyInviteTask(mBuddies);
		uiTask.setUnread(unread);

		BaseActivity activity = UIService.getInstance().getActiveActivity();
		// With no active activity the UI update is dropped, but the table writes already made
		// remain.
		if (activity != null)
		{
			activity.runOnUiThread(uiTask);
		}

	}
}
