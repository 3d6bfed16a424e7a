/*
 * Clears the new call/chat flag for one uid in the call-log table, then posts an
 * UIUpdateUnhandleMsgTask so the tab count and the call-log list reload their unread numbers.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBUpdateCallLogStatusTask implements Runnable
{
	private int mUid = 0;

	public DBUpdateCallLogStatusTask(int uid)
	{
		mUid = uid;
	}

	@Override
	public void run()
	{
		ProtoLog.log("DBUpdateCallLogStatusTask.run");

		DBService.getInstance().getCallLogTable().clearNewCallChatFlag(mUid);
		UIUpdateUnhandleMsgTask UItask = new UIUpdateUnhandleMsgTask();
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		// Nothing is posted when no activity is active.
		if (activity != null)
		{
			activity.runOnUiThread(UItask);
		}
	}
}
