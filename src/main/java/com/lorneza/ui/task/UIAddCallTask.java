/*
 * Updates the UI for a new call entry according to the view current when the task runs. In the
 * call or main-frame view it refreshes the home tab's unhandled count. In the buddy history log it
 * appends the stored MsgInfo.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.protobase.ProtoLog;

public class UIAddCallTask implements Runnable{

	private MsgInfo mCallInfo = null;
	public UIAddCallTask(final MsgInfo info)
	{
		mCallInfo = info;
	}
	
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UIAddCallTask.run, viewId:" + viewId);
		switch (viewId)
		{
		case UIService.UI_VIEW_CALL: // call
		case UIService.UI_VIEW_MAIN_FRAME: // main frame
			{
				MainFrame mainFrame = UIService.getInstance().getMainFrame();
				if (mainFrame != null)
				{
					OutLogFragment fragment = mainFrame.getCallLogFragment();
					// The log list is redrawn only while the main frame is visible; during a call
					// only the tab count changes.
					if (fragment != null && viewId == UIService.UI_VIEW_MAIN_FRAME)
					{
						fragment.updateView();
					}
					mainFrame.refreshTabUnhandledNumber(MainFrame.TAB_ITEM_HOME);
				}
			}
			break;
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG: // buddy history log
			{
				BuddyLogActivity activity = UIService.getInstance().getBuddyHistoryLogActivity();
				if (activity != null)
				{
					activity.addCallItem(mCallInfo);
				}
			}
			break;
		}
	}

}
