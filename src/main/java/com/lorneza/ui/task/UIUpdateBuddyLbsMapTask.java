package com.lorneza.ui.task;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.UIService;

/**
 * Asks the buddy info screen to redraw the map for one uid. This happens only while view 11 is
 * current and the activity exists.
 */
public class UIUpdateBuddyLbsMapTask implements Runnable{
	
	private int mUid = 0;

	public UIUpdateBuddyLbsMapTask(int uid){
		mUid = uid;
	}
	
	@Override
	public void run() {
		if(UIService.getInstance().getViewId() == 11){
			BuddyInfoActivity acbi = UIService.getInstance().getBuddyInfoActivity();
			if(acbi != null){
				acbi.refreshBuddyLbsMap(mUid);
			}
		}
	}

}
