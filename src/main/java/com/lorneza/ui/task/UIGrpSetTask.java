/*
 * Refreshes whichever group-related screen is current after a change to group mGid. run reads the
 * view id once and walks an if-else chain. The group chat and group list activities reload, the
 * group settings activity gets updateSetting, and on the main frame the call log fragment
 * refreshes. Any other view does nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.GroupListActivity;
import com.lorneza.activity.GroupSettingActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGrpSetTask implements Runnable {
	private long mGid = 0;
	
	public UIGrpSetTask(long gid){
		mGid = gid;
	}
	
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UIGrpSetTask.run. viewId=" + viewId);
		
		if(viewId == UIService.UI_VIEW_GROUP_CHAT){
			GroupChatActivity act = UIService.getInstance().getGroupChatActivity();
			if(act != null){
				act.updateView();
			}
		}
		else if(viewId == UIService.UI_VIEW_GROUP_LIST){
			GroupListActivity glA = UIService.getInstance().getGroupListActivity();
			if(glA != null){
				glA.updateGroups();
			}
		}
		else if(viewId == UIService.UI_VIEW_GROUP_SETTING){
			GroupSettingActivity ga = UIService.getInstance().getGroupSettingActivity();
			if(ga != null){
				// Passes 0 as the result argument, since this task carries no result code of its
				// own.
				ga.updateSetting(mGid, 0);
			}
		}
		else if(viewId == UIService.UI_VIEW_MAIN_FRAME){
			MainFrame ma = UIService.getInstance().getMainFrame();
			if(ma != null){
				OutLogFragment cla = ma.getCallLogFragment();
				if(cla != null){
					cla.updateView();
				}
			}
		}

	}

}
