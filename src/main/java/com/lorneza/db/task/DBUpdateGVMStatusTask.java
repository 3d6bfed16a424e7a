/*
 * Calls updateGVMStatus on the GVMail table for one gid, then posts an UIUpdateUnhandleMsgTask to
 * refresh the unread counts on the tab and in the call-log list.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBUpdateGVMStatusTask implements Runnable
{
	private long mGid = 0;

	public DBUpdateGVMStatusTask(long gid)
	{
		mGid = gid;
	}

	@Override
	public void run()
	{
		ProtoLog.log("DBUpdateGVMStatusTask.run, gid="+String.valueOf(mGid));
		DBService.getInstance().getGVMailTable().updateGVMStatus(mGid);
		
		UIUpdateUnhandleMsgTask UItask = new UIUpdateUnhandleMsgTask();
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		// Skipped when no activity is active.
		if (activity != null)
		{
			activity.runOnUiThread(UItask);
		}
	}
}
