/*
 * Calls updateVMStatus on the VMail table for one uid, then posts an UIUpdateUnhandleMsgTask so
 * the tab count and the call-log list reload their unread numbers.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBUpdateVMStatusTask implements Runnable
{
	private int mUid = 0;

	public DBUpdateVMStatusTask(int uid)
	{
		mUid = uid;
	}

	@Override
	public void run()
	{
		ProtoLog.log("DBUpdateVMStatusTask.run, uid="+mUid);
		DBService.getInstance().getVMailTable().updateVMStatus(mUid);
		
		UIUpdateUnhandleMsgTask UItask = new UIUpdateUnhandleMsgTask();
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		// No refresh is posted when no activity is active.
		if (activity != null)
		{
			activity.runOnUiThread(UItask);
		}
	}
}
