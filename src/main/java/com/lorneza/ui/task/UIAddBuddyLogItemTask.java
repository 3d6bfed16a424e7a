/*
 * Collects message items and, when run, appends each non-null one to the buddy history log screen
 * through addVMailItem. If any other view is current when it runs, the items are dropped. Items
 * can be given at construction or added with addItem before the task runs.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class UIAddBuddyLogItemTask implements Runnable{

	private ArrayList<MsgInfo> mVoiceMailInfos = new ArrayList<MsgInfo>();
	
	public UIAddBuddyLogItemTask()
	{
		
	}
	
	public UIAddBuddyLogItemTask(final MsgInfo vm)
	{
		mVoiceMailInfos.add(vm);
	}
	
	public UIAddBuddyLogItemTask(final ArrayList<MsgInfo> vms)
	{
		if (vms != null)
			mVoiceMailInfos.addAll(vms);
	}
	
	public void addItem(final MsgInfo vm)
	{
		mVoiceMailInfos.add(vm);
	}
	
	@Override
	public void run() {
		if (mVoiceMailInfos == null || mVoiceMailInfos.isEmpty())
			return;
		
		int viewId = UIService.getInstance().getViewId();
		
		ProtoLog.log("UIAddBuddyLogItemTask.run, size=" + mVoiceMailInfos.size() + ", viewId=" + viewId);
		// 73: buddy history log view
		if (viewId == UIService.UI_VIEW_BUDDY_HISTORY_LOG)
		{
			BuddyLogActivity activity = UIService.getInstance().getBuddyHistoryLogActivity();
			if (activity != null)
			{
				for (MsgInfo item : mVoiceMailInfos)
				{
					// Null items are skipped here; the single-item constructor and addItem both
					// accept them.
					if (item != null)
						activity.addVMailItem(item);
				}

			}
		}
	}
}
