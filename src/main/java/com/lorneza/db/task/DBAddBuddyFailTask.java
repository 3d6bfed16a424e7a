/*
 * Handles a failed add-buddy request: removes the uid from the new-buddy table and posts a
 * UINotifyAddBuddyFailTask to the foreground activity, if one is active.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UINotifyAddBuddyFailTask;

public class DBAddBuddyFailTask implements Runnable
{
	private int mUid = 0;
	
	public DBAddBuddyFailTask(int uid)
	{
		mUid = uid;
	}

	@Override
	public void run()
	{
		ProtoLog.log("DBAddBuddyFailTask.run, uid=" + mUid);
		// A uid of 0 is only logged; nothing is removed or shown.
		if (mUid == 0)
		{
			return;
		}
		
		DBService.getInstance().getBuddyNewTable().removeBuddyNew(mUid);
		
		UINotifyAddBuddyFailTask task = new UINotifyAddBuddyFailTask(mUid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
			activity.runOnUiThread(task);		
	}
	
	
}
