/*
 * Delivers a group extended-setting result to whichever of two screens is showing. run reads the
 * current view id from UIService, then passes the gid and result either to the group settings
 * activity or to the board-create activity. Any other view, or an unregistered activity, drops the
 * result after the log line.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BbsCreateActivity;
import com.lorneza.activity.GroupSettingActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGroupExtendSetResTask implements Runnable {
	private int mRes = 0;
	private long mGid = 0;
	
	public UIGroupExtendSetResTask(int res, long gid){
		mRes = res;
		mGid = gid;
	}
	
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		
		ProtoLog.log("UIGroupExtendSetResTask.run, viewId = " + viewId);
		
		switch(viewId){
		case UIService.UI_VIEW_GROUP_SETTING:{
			GroupSettingActivity ga = UIService.getInstance().getGroupSettingActivity();
			if(ga != null){
				ga.updateSetting(mGid, mRes);
			}
			break;
		}
		case UIService.UI_VIEW_BBS_CREATE:{
			BbsCreateActivity bca = UIService.getInstance().getBbsCreateActivity();
			if(bca != null){
				// The argument order differs from updateSetting above: here the result comes
				// first, then the gid.
				bca.onGroupExtendSetRes(mRes, mGid);
			}
			break;
		}
		default:
			break;
		}
	}

}
