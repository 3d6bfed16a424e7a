/*
 * Passes a group id to the group chat screen's onGCallBindMedia when UIService reports group chat
 * as the current view and its activity is registered.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.UIService;

public class UIGCallBindMediaTask implements Runnable{
	private long mGid = 0;
	public UIGCallBindMediaTask(long gid) {
		mGid = gid;
	}
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		switch (viewId) {
		case UIService.UI_VIEW_GROUP_CHAT: { // group chat view
			GroupChatActivity activity = UIService.getInstance().getGroupChatActivity();
			if(null != activity) {
				activity.onGCallBindMedia(mGid);
			}
		}
			break;
		default:
			break;
		}
	}

}
