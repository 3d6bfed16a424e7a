/*
 * When the main frame is showing, refreshes its call log fragment and then opens the group invite
 * dialog for the stored gid. In any other view, or if the frame or fragment is absent, nothing
 * happens.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;

public class UIGroupGetResTask implements Runnable {
	private long mGid = 0;
	public UIGroupGetResTask(long gid){
		mGid = gid;
	}
	
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_MAIN_FRAME:{
			MainFrame ma = UIService.getInstance().getMainFrame();
			if(ma != null){
				OutLogFragment fragment = ma.getCallLogFragment();
				if(fragment != null){
					fragment.updateView();
					fragment.showGoupInviteDialog(mGid);
				}
			}
			break;
		}
		default:
			break;
		}
	}

}
