/*
 * Delivers the outcome of joining a group call (result code, group id, a map from uid to a Short
 * value, and a sid) to the group chat screen's onGCallJoinRes when that view is current.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

import java.util.HashMap;

public class UIGCallJoinResTask implements Runnable{
	private int mRes = 0;
	private long mGid = 0;
	private int mSid = 0;
	private HashMap<Integer, Short> mUids;
	public UIGCallJoinResTask(int res, long gid, HashMap<Integer, Short> uids, int sid){
		mRes = res;
		mGid = gid;
		// The map is kept by reference, not copied, so the screen sees any changes the caller
		// makes before run.
		mUids = uids;
		mSid = sid;
	}
	@Override
	public void run() {
		ProtoLog.log("UIGCallJoinResTask.run");
		int viewid = UIService.getInstance().getViewId();
		switch(viewid){
		case UIService.UI_VIEW_GROUP_CHAT:{ // group chat view
			GroupChatActivity activity = UIService.getInstance().getGroupChatActivity();
			if(null != activity)
				activity.onGCallJoinRes(mRes, mGid, mUids, mSid);
		}
			break;
		default:
			break;
		}
	}

}
