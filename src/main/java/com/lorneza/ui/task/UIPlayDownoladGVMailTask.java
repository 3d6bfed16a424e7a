/*
 * Hands a download status and file path to the group log screen's onDownloadVMailRes. This happens
 * only when that view is current and its activity exists.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.UIService;

public class UIPlayDownoladGVMailTask implements Runnable {
	private int mStatus;
	/**
	 * Passed on unchanged; the task never reads or checks the path itself.
	 */
	private String mFile ;
	public UIPlayDownoladGVMailTask(int status, String file){
		mStatus = status;
		mFile = file;
	}
	@Override
	public void run(){
		int view = UIService.getInstance().getViewId();
		switch(view){
		   case UIService.UI_VIEW_GROUP_LOG:
			   GroupLogActivity groupLogActivity = UIService.getInstance().getGroupLogActivity();
			   if(groupLogActivity != null) groupLogActivity.onDownloadVMailRes(mStatus, mFile);
			   break;
			   default:
			   break;
		}
	}
}
