/*
 * Runnable that reports a talk start result for a sid to the current screen. The call view gets
 * CallActivity.onStartCall and the group chat view gets GroupChatActivity.onStartTalk. Both
 * receive the result first and the sid second, the reverse of the constructor's order.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.UIService;

public class UIStartTalkTask implements Runnable {

	private int mSid = 0;
	private int mRes = 0;

	/**
	 * Constructor.
	 */
	public UIStartTalkTask(int sid, int res) {
		this.mSid = sid;
		this.mRes = res;
	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		if (view == UIService.UI_VIEW_CALL) {
			CallActivity activity = UIService.getInstance().getCallActivity();
			if (activity != null) {
				activity.onStartCall(mRes, mSid);
			}
		} else if (view == UIService.UI_VIEW_GROUP_CHAT) {
			GroupChatActivity activity = UIService.getInstance()
					.getGroupChatActivity();
			if (activity != null) {
				activity.onStartTalk(mRes, mSid);
			}
		}
	}
}
