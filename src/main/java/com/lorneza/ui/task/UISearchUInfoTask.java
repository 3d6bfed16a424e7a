/*
 * Runnable that forwards a search result code, the searched uid and the list of found ProtoUInfo
 * entries to AddBuddyUidActivity.onSearchRes. It does this only while the add-buddy-by-uid view is
 * current. The list is passed on by reference, and a null activity or any other view drops the
 * result.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.AddBuddyUidActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;

public class UISearchUInfoTask implements Runnable {

	private int mRes = 0;
	private int mUid = 0;
	private ArrayList<ProtoUInfo> mUInfos = null;

	public UISearchUInfoTask(int res, int uid, ArrayList<ProtoUInfo> uiInfo) {
		this.mRes = res;
		this.mUid = uid;
		this.mUInfos = uiInfo;
	}

	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UISearchUInfoTask.run, view=" + viewId);
		switch (viewId) {
		case UIService.UI_VIEW_BUDDY_ADD_UID:
			AddBuddyUidActivity activity = UIService.getInstance()
					.getAddBuddyUidActivity();
			if (activity != null) {
				activity.onSearchRes(mRes, mUid, mUInfos);
			}
			break;
		default:
			break;
		}
	}
}
