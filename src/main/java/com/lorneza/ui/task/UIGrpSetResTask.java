/*
 * Sends a group set result to the group settings activity whenever one is registered. The view id
 * is only logged, so the update happens even when another view is current. Only the gid and result
 * are passed; the uid is not.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupSettingActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGrpSetResTask implements Runnable {
	private int mRes = 0;
	private int mUid = 0;
	private long mGid = 0;
	
	public UIGrpSetResTask(int res, int uid, long gid){
		mRes = res;
		mUid = uid;
		mGid = gid;
	}
	
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UIGrpSetResTask.run, viewId = " + viewId);
		
		GroupSettingActivity ga = UIService.getInstance().getGroupSettingActivity();
		if(ga != null){
			ga.updateSetting(mGid, mRes);
		}
	}

}
