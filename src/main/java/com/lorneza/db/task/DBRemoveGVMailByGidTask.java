/*
 * Deletes every group voice mail stored for one group id and marks the call log dirty. If an
 * activity is in the foreground, it then posts an unhandled-message refresh to that activity's UI
 * thread.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBRemoveGVMailByGidTask implements Runnable{
	private long mGid = 0;
	
	public DBRemoveGVMailByGidTask(long gid){
		mGid = gid;
	}
	@Override
	public void run() {
		ProtoLog.log("DBRemoveGVMailByGidTask.run");
		DBService.getInstance().getGVMailTable().removeGVMailByGid(mGid);
		
		DBService.getInstance().setCallLogDirty(true);
		UIUpdateUnhandleMsgTask task=new UIUpdateUnhandleMsgTask();
        BaseActivity activity=UIService.getInstance().getActiveActivity();
        if(activity!=null)
        {
            activity.runOnUiThread(task);
        }
	}

}
