/*
 * When run, hands a map of group messages and its group id to the group log screen, if one exists.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.HashMap;

public class UILoadGrpMsgLogTask implements Runnable {
	private HashMap<String, GrpMsgInfo> mMsgs = null;
	private long mGid = 0;
	public UILoadGrpMsgLogTask(HashMap<String, GrpMsgInfo>  msgs, long gid) {
		// The constructor copies the entries into a new map, so later edits to the caller's map
		// never reach the screen. A null map makes putAll throw here.
		mMsgs = new HashMap<String, GrpMsgInfo>();
		mMsgs.putAll(msgs);
		mGid = gid;
	}

	@Override
	public void run() {
		if(mMsgs != null){
        	ProtoLog.log("UILoadGrpMsgLogTask.run, uid=" + mGid);
        	GroupLogActivity groupLogActivity = UIService.getInstance().getGroupLogActivity();
        	if(groupLogActivity != null) groupLogActivity.onMsgsLoad(mMsgs, mGid);		
		}
	}
}
