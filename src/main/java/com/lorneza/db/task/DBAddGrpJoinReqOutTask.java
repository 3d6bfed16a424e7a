/*
 * Writes a batch of outgoing group join requests to the join-group table as received, skipping
 * null entries. It then posts the whole batch to a UI task on the active activity's main thread.
 * Unlike the incoming path, status and read are not touched.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIAddGrpReqInTask;

import java.util.ArrayList;
import java.util.Iterator;

public class DBAddGrpJoinReqOutTask implements Runnable {
	
	private ArrayList<ProtoGrpReqInfo> mGrpReqInfos = null;

	/**
	 * Takes a copy so the caller may reuse its own list. An empty copy makes run do nothing.
	 */
	public DBAddGrpJoinReqOutTask(ArrayList<ProtoGrpReqInfo> outs) {
		mGrpReqInfos = new ArrayList<ProtoGrpReqInfo>(outs);
	}
	
	@Override
	public void run() {

		if (mGrpReqInfos != null && !mGrpReqInfos.isEmpty()) {
			
		    ProtoLog.log("DBAddGrpJoinReqOutTask.run");
		    
		    for (Iterator<ProtoGrpReqInfo> it = mGrpReqInfos.iterator(); it.hasNext();) {
	            ProtoGrpReqInfo info = it.next();
	            if (info != null)
	            {
	                DBService.getInstance().getJoinGroupTable().addGroupJoinInfo(info);
	            }
            }
            
            BaseActivity activity = UIService.getInstance().getActiveActivity();
            if(activity != null)
            {
                UIAddGrpReqInTask uiTask = new UIAddGrpReqInTask(mGrpReqInfos);
                activity.runOnUiThread(uiTask);
                
            }
			
		}
	}
		
}
