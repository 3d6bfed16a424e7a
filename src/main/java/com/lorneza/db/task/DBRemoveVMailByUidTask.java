/*
 * Deletes every voice mail stored for one user id and marks the call log dirty. It then posts an
 * unhandled-message update to the foreground activity when one exists; the uid is passed through
 * unchecked.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBRemoveVMailByUidTask implements Runnable{
	private int mUid = 0;
	
	public DBRemoveVMailByUidTask(int uid){
		mUid = uid;
	}
	@Override
	public void run() {
		ProtoLog.log("DBRemoveVMailTask.run");
		DBService.getInstance().getVMailTable().removeVMailByUid(mUid);
		
		DBService.getInstance().setCallLogDirty(true);
		UIUpdateUnhandleMsgTask task=new UIUpdateUnhandleMsgTask();
        BaseActivity activity=UIService.getInstance().getActiveActivity();
        if(activity!=null)
        {
            activity.runOnUiThread(task);
        }
		
		
	}

}
