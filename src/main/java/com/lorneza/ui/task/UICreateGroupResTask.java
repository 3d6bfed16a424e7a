/*
 * Routes the result code and new group id of a group creation to whichever of four screens is
 * current: group pick buddy, main frame, BBS center or BBS create. Each case calls
 * onGroupCreateRes with the same arguments after a null check on its activity. Other views drop
 * the result.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BbsCenterActivity;
import com.lorneza.activity.BbsCreateActivity;
import com.lorneza.activity.GroupPickBuddyActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;

public class UICreateGroupResTask implements Runnable {
	private int mRes = 0;
	private long mGid = 0;

	public UICreateGroupResTask(int res, long gid) {
		mGid = gid;
		mRes = res;
	}

	public void run() {
		int viewId = UIService.getInstance().getViewId();
		switch (viewId) {
		case UIService.UI_VIEW_GROUP_PICK_BUDDY: { // group pick buddy view
			GroupPickBuddyActivity activity = UIService.getInstance()
					.getGroupPickBuddyActivity();
			if (null != activity) {
				activity.onGroupCreateRes(mRes, mGid);
			}
		}
			break;
		case UIService.UI_VIEW_MAIN_FRAME: { // main frame view
			MainFrame activity = UIService.getInstance().getMainFrame();
			if (null != activity)
				activity.onGroupCreateRes(mRes, mGid);
		}
			break;
		// This case has no braces, so its local variable shares the switch's scope; that is why
		// the next case names its variable ac.
		case UIService.UI_VIEW_BBS_CENTER: // bbs center view
			BbsCenterActivity activity = UIService.getInstance()
					.getBbsCenterActivity();
			if (null != activity)
				activity.onGroupCreateRes(mRes, mGid);
			break;
		case UIService.UI_VIEW_BBS_CREATE: // bbs create view
			BbsCreateActivity ac = UIService.getInstance()
					.getBbsCreateActivity();
			if (null != ac)
				ac.onGroupCreateRes(mRes, mGid);
			break;
		default:
			break;
		}
	}
}
