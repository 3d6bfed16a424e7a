/*
 * When run, hands a map of messages and its uid to the buddy history log screen, if one exists.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.HashMap;

public class UILoadMsgLogTask implements Runnable {
	private HashMap<String, MsgInfo> mMsgs = null;
	private int mUid = 0;
	public UILoadMsgLogTask(HashMap<String, MsgInfo> msgs, int uid) {
		// The entries are copied into a fresh map, so the caller can keep changing its own map
		// afterwards. Passing null makes putAll throw.
		mMsgs = new HashMap<String, MsgInfo>();
		mMsgs.putAll(msgs);
		mUid = uid;
	}

	@Override
	public void run() {
		if(mMsgs != null){
        	ProtoLog.log("UILoadMsgLogTask.run, uid=" + mUid);
        	BuddyLogActivity buddyHistoryLogActivity = UIService.getInstance().getBuddyHistoryLogActivity();
        	if(buddyHistoryLogActivity != null) buddyHistoryLogActivity.onMsgsLoad(mMsgs, mUid);		
		}
	}
}
