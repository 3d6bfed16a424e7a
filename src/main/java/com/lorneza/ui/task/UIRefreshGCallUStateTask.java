/*
 * Runnable that carries a group id and a uid-to-short map into the group chat screen. It calls
 * updateView with both only while the group chat view is current and UIService returns a non-null
 * activity.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

import java.util.HashMap;

public class UIRefreshGCallUStateTask implements Runnable {

	private long mGid = 0;
	private HashMap<Integer, Short> mUids = null;

	/**
	 * Constructor.
	 */
	public UIRefreshGCallUStateTask(long gid, HashMap<Integer, Short> uids) {
		this.mGid = gid;
		// The map is stored as given and passed on as the same reference, so changes the caller
		// makes before run executes are seen by the screen.
		this.mUids = uids;
	}

	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UIRefreshGCallUStateTask.run, viewId=" + viewId);

		if (viewId == UIService.UI_VIEW_GROUP_CHAT) {
			GroupChatActivity activity = UIService.getInstance()
					.getGroupChatActivity();
			if (activity != null) {
				activity.updateView(mGid, mUids);
			}
		}
	}

}
