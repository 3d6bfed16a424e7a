/*
 * Passes the uid and result of an online check to the buddy info screen's onCheckOnlineRes when
 * that view is current. The uid is passed through unchecked, so any matching against the shown
 * buddy is up to the activity.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.UIService;

public class UICheckOnlineResTask implements Runnable{
	private int mUid = 0;
	private int mRet = 0;
	public UICheckOnlineResTask(int uid, int ret){
		mUid = uid;
		mRet = ret;
	}
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_BUDDY_INFO:{ // buddy info view
			BuddyInfoActivity activity = UIService.getInstance().getBuddyInfoActivity();
			if(null != activity){
				activity.onCheckOnlineRes(mUid, mRet);
			}
		}
			break;
		default:
			break;
		}
	}

}
