/*
 * Tells the group log screen to hide the invite entry for the stored gid, only when the group log
 * view is current and its activity is registered; otherwise run just logs the gid.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGroupDismissTask implements Runnable {
	private long mGid = 0;
	
	public UIGroupDismissTask(long gid){
		mGid = gid;
	}
	
	@Override
	public void run() {
		ProtoLog.log("UIGroupDismissTask.run, gid=" + mGid);
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_GROUP_LOG:{
			GroupLogActivity gla = UIService.getInstance().getGroupLogActivity();
			if(gla != null){
				gla.hideGroupInv(mGid);
			}
			break;
		}
		}
	}

}
