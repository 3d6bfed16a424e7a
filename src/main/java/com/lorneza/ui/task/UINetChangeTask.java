/*
 * Forwards a network state value to the current screen. The call screen receives it only while
 * CallService reports talking, and the group chat screen receives it whenever it is current. Other
 * views ignore it.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.UIService;
import com.lorneza.call.CallService;
import com.lorneza.protobase.ProtoLog;

public class UINetChangeTask implements Runnable {
	private int mNet = 0;
	public UINetChangeTask(int net) {
		mNet = net;
	}

	@Override
	public void run() {
		ProtoLog.log("UINetChangeTask.run");
		int view = UIService.getInstance().getViewId();
		switch(view) {
		case UIService.UI_VIEW_CALL:
			// If no talk is in progress, the call screen is not told, even while it is showing.
			if(CallService.getInstance().isTalking()) {
				CallActivity activity = UIService.getInstance().getCallActivity();
				if(activity != null) activity.notifyNetChange(mNet);
			}
			break;
		case UIService.UI_VIEW_GROUP_CHAT:
			GroupChatActivity groupChatActivity = UIService.getInstance().getGroupChatActivity();
			if(groupChatActivity != null) groupChatActivity.updateNetState(mNet);
			break;
		}
	}
}
