/*
 * Delivers a join-mic result code and group id to the group chat screen's onGCallJoinMicRes, but
 * only when that view is current and its activity is registered.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGCallJoinMicResTask implements Runnable{
	private int mRes = 0;
	private long mGid = 0;
	public UIGCallJoinMicResTask(int res, long gid){
		mRes = res;
		mGid = gid;
	}
	@Override
	public void run() {
		ProtoLog.log("UIGCallJoinResTask.run");
		int viewid = UIService.getInstance().getViewId();
		switch(viewid){
		case UIService.UI_VIEW_GROUP_CHAT:{ // group chat view
			GroupChatActivity activity = UIService.getInstance().getGroupChatActivity();
			if(null != activity)
				activity.onGCallJoinMicRes(mRes, mGid);
		}
			break;
		default:
			break;
		}
	}

}
