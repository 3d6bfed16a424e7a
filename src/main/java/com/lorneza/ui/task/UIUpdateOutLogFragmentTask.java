/*
 * Refreshes whichever out-log view is showing. On the main frame the call log fragment is redrawn.
 * On the buddy history log, the message given at construction is appended. Other views are left
 * alone.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.protobase.ProtoLog;

public class UIUpdateOutLogFragmentTask implements Runnable {

	private MsgInfo mVmInfo = null;

	/**
	 * A task built with no message still redraws the main frame's call log, but on the history log
	 * screen it does nothing, because mVmInfo stays null.
	 */
	public UIUpdateOutLogFragmentTask() {
	}

	public UIUpdateOutLogFragmentTask(MsgInfo vm) {
		super();
		mVmInfo = vm;
	}

	@Override
	public void run() {
		ProtoLog.log("UIUpdateOutLogFragmentTask.run");

		int view = UIService.getInstance().getViewId();
		switch (view) {
		case UIService.UI_VIEW_MAIN_FRAME: { // main frame
			MainFrame mainFrame = UIService.getInstance().getMainFrame();
			if (null != mainFrame) {
				OutLogFragment activity = mainFrame.getCallLogFragment();
				if (activity != null) {
					activity.updateView();
				}
			}
		}

			break;
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG: { // buddy history log
			BuddyLogActivity buddyLogActivity = UIService.getInstance()
					.getBuddyHistoryLogActivity();
			if (buddyLogActivity != null && mVmInfo != null) {
				buddyLogActivity.addVMailItem(mVmInfo);
			}
		}
			break;
		}
	}
}
