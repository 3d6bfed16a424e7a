/*
 * Delivers a new remark for one peer to the buddy info screen when that screen is the current
 * view, passing the peer id and remark unchanged; other views ignore the update.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.UIService;

public class UIUpdateBuddyRemarkTask implements Runnable{
	private int mPeer = 0;
	private String mRemark = null;
	
	public UIUpdateBuddyRemarkTask(int peer, String remark){
		mPeer = peer;
		mRemark = remark;
	}
	
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_BUDDY_INFO:
			{
				BuddyInfoActivity acbi = UIService.getInstance().getBuddyInfoActivity();
				if(acbi != null){
					acbi.updateBuddyRemark(mPeer, mRemark);
				}
			}
			break;
		}
	}

}
