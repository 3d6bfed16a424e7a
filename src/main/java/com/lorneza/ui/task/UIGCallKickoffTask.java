/*
 * Notifies the group chat screen through onGCallKickoff with the group id, provided group chat is
 * the current view when the task runs; on other views the notice is lost.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGCallKickoffTask implements Runnable{
	private long mGid = 0;
	public UIGCallKickoffTask(long gid){
		mGid = gid;
	}
	@Override
	public void run() {
		ProtoLog.log("UIGCallKickoffTask.run");
		int viewid = UIService.getInstance().getViewId();
		switch(viewid){
		case UIService.UI_VIEW_GROUP_CHAT:{ // group chat view
			GroupChatActivity activity = UIService.getInstance().getGroupChatActivity();
			if(null != activity)
				activity.onGCallKickoff(mGid);
		}
			break;
		default:
			break;
		}
	}

}
