/*
 * Passes a group id to the group chat screen's onGCallUserDelta when that view is current and its
 * activity is registered. The uid map given at construction is kept by reference.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

import java.util.HashMap;

public class UIGCallUserDeltaTask implements Runnable{
	private long mGid = 0;
	private HashMap<Integer, Short> mUids = null;
	public UIGCallUserDeltaTask(long gid, HashMap<Integer, Short> uids){
		mGid = gid;
		mUids = uids;
	}
	@Override
	public void run() {
		ProtoLog.log("UIGCallUserDeltaTask.run");
		int viewid = UIService.getInstance().getViewId();
		switch(viewid){
		case UIService.UI_VIEW_GROUP_CHAT:{ // group chat view
			GroupChatActivity activity = UIService.getInstance().getGroupChatActivity();
			if(null != activity)
				activity.onGCallUserDelta(mGid);
		}
			break;
		default:
			break;
		}
	}

}
