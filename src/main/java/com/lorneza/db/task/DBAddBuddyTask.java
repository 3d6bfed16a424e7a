/*
 * Writes a batch of buddy profiles to the buddy table, choosing addBuddy when a profile's flag is
 * 0 and addBuddy2 otherwise, then posts one UIAddBuddyTask listing all their uids. Profiles are
 * collected through the constructors or addBuddy before run.
 */
package com.lorneza.db.task;

import android.app.Activity;

import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.ui.task.UIAddBuddyTask;

import java.util.ArrayList;
import java.util.List;

public class DBAddBuddyTask implements Runnable
{
	private List<ProtoUInfo> mBuddies = new ArrayList<ProtoUInfo>();
	
	public DBAddBuddyTask()
	{
	}
	
	public DBAddBuddyTask(ProtoUInfo uinfo)
	{
		mBuddies.add(uinfo);
	}
	
	public void addBuddy(ProtoUInfo uinfo)
	{
		mBuddies.add(uinfo);
	}

	@Override
	public void run() 
	{
		// Set even when the batch is empty; only the UI post below depends on size.
		DBService.getInstance().setBuddyListDirty(true);
		UIAddBuddyTask uitask = new UIAddBuddyTask();
		for (int i = 0; i < mBuddies.size(); i++)
		{
			ProtoUInfo buddy = mBuddies.get(i);
            if (buddy.flag == 0)
			    DBService.getInstance().getBuddyTable().addBuddy(buddy);
            else
                DBService.getInstance().getBuddyTable().addBuddy2(buddy);
			uitask.addUid(buddy.uid);
		}
		
		if (mBuddies.size() > 0)
		{
			Activity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{				
				activity.runOnUiThread(uitask);	
			}
		}
	}
	
}
