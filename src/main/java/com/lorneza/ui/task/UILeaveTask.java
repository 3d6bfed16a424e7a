/*
 * Reacts to leaving a call by refreshing whichever screen UIService reports as current. The call
 * screen gets onLeaveCall, the main frame redraws its call log fragment, and the buddy history log
 * gets onLeftCall. Any other view is ignored.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.CallActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UILeaveTask implements Runnable {
	@Override
	public void run() {
		// The view id is read once when the task runs. The matching activity is then fetched and
		// null-checked, because each getter can return null.
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UILeaveTask.run, view=" + view);
		switch (view) {
		case UIService.UI_VIEW_CALL:
			CallActivity callActivity = UIService.getInstance().getCallActivity();
			if(callActivity!=null) callActivity.onLeaveCall();
			break;
		case UIService.UI_VIEW_MAIN_FRAME:
			MainFrame mainFrame = UIService.getInstance().getMainFrame();
			if (mainFrame != null) {
				OutLogFragment fragment = mainFrame.getCallLogFragment();
				if(fragment!=null)fragment.updateView();
			}
			break;		
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG:
			BuddyLogActivity buddylog = UIService.getInstance().getBuddyHistoryLogActivity();
			if(buddylog!=null) buddylog.onLeftCall();
		default:
			break;
		}
	}
}
