/*
 * Stores a batch of incoming group join requests in the join-group table. If an activity is
 * showing, it then hands the same batch to a UI task on the main thread. Each non-null request
 * gets status 3 and read 1 before it is written, and null entries are skipped.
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

public class DBAddGrpJoinReqInTask implements Runnable {
	
	private ArrayList<ProtoGrpReqInfo> mGrpReqInfos = null;

	/**
	 * Copies the caller's list, so later changes to it do not alter this batch. A null argument
	 * throws here.
	 */
	public DBAddGrpJoinReqInTask(ArrayList<ProtoGrpReqInfo> ins) {
		mGrpReqInfos = new ArrayList<ProtoGrpReqInfo>(ins);
	}
	
	@Override
	public void run() {

		if (mGrpReqInfos != null && !mGrpReqInfos.isEmpty()) {
			
		    ProtoLog.log("DBAddGrpJoinReqInTask.run");
		    
		    for (Iterator<ProtoGrpReqInfo> it = mGrpReqInfos.iterator(); it.hasNext();) {
                ProtoGrpReqInfo info = it.next();
                if (info != null)
                {
                    info.status = 3;
                    info.read = 1;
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
