/*
 * Removes a deleted group from the visible UI. On the group list view, the group list activity
 * drops the entry for mGid. On the main frame, the call log fragment is refreshed instead, without
 * the gid. Other views, or missing screens, get nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupListActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;

public class UIGrpDeleteTask implements Runnable {
	private long mGid = 0L;
	
	public UIGrpDeleteTask(long gid) {
		mGid = gid;
	}
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_GROUP_LIST:{
			GroupListActivity ActivityglA = UIService.getInstance().getGroupListActivity();
			if(ActivityglA != null){
				ActivityglA.removeGroup(mGid);
			}
			break;
		}
		case UIService.UI_VIEW_MAIN_FRAME:{
			MainFrame ma = UIService.getInstance().getMainFrame();
			if(ma != null){
				OutLogFragment cla = ma.getCallLogFragment();
				if(cla != null){
					cla.updateView();
				}
			}
			break;
		}
		}
		
	}

}
