/*
 * Hands a download status and file path to the buddy history log screen's onDownloadVMailRes. This
 * happens only when that view is current and its activity exists.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;

public class UIPlayDownoladVMailTask implements Runnable {
	private int mStatus;
	/**
	 * The path is forwarded as given, null included; the task does not inspect it.
	 */
	private String mFile ;
	public UIPlayDownoladVMailTask(int status, String file){
		mStatus = status;
		mFile = file;
	}
	@Override
	public void run(){
		int view = UIService.getInstance().getViewId();
		switch(view){
		   case UIService.UI_VIEW_BUDDY_HISTORY_LOG:
			   BuddyLogActivity buddyHistoryLogActivity = UIService.getInstance().getBuddyHistoryLogActivity();
			   if(buddyHistoryLogActivity != null) buddyHistoryLogActivity.onDownloadVMailRes(mStatus, mFile);
			   break;
			   default:
			   break;
		}
	}
}
