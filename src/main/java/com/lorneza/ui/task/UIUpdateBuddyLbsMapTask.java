package com.lorneza.ui.task;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.LbsActivity;
import com.lorneza.activity.UIService;

/**
 * Asks the buddy info screen, or the buddy location screen, to redraw the map for one uid. This
 * happens only while view 11 or 110 is current and the activity exists.
 */
public class UIUpdateBuddyLbsMapTask implements Runnable{
	
	private int mUid = 0;

	public UIUpdateBuddyLbsMapTask(int uid){
		mUid = uid;
	}
	
	@Override
	public void run() {
		if(UIService.getInstance().getViewId() == UIService.UI_VIEW_BUDDY_INFO){
			BuddyInfoActivity acbi = UIService.getInstance().getBuddyInfoActivity();
			if(acbi != null){
				acbi.refreshBuddyLbsMap(mUid);
			}
		}else if(UIService.getInstance().getViewId() == UIService.UI_VIEW_LBS){
			LbsActivity la = UIService.getInstance().getLbsActivity();
			if(la != null){
				la.refreshBuddyLbsMap(mUid);
			}
		}
	}

}
