/*
 * Refreshes voice mail displays on the current view. On the main frame it redraws the call log and
 * recounts the home tab badge. On the buddy history log it reloads the list, passing on whether to
 * keep it at the bottom.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIUpdateVoiceMailTask implements Runnable {

	private boolean mStickBottom = false;

	public UIUpdateVoiceMailTask(boolean stickBottom) {
		super();
		mStickBottom = stickBottom;
	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();

		ProtoLog.log("UIUpdateVoiceMailTask.run, view=" + view);

		switch (view) {
		case UIService.UI_VIEW_MAIN_FRAME: { // main frame
			MainFrame mainFrame = UIService.getInstance().getMainFrame();
			if (null != mainFrame) {
				OutLogFragment fragment = mainFrame.getCallLogFragment();
				if (null != fragment) {
					fragment.updateView();
				}
				// The home tab badge is recounted even when the call log fragment is missing.
				mainFrame.refreshTabUnhandledNumber(MainFrame.TAB_ITEM_HOME);
			}
		}

			break;

		case UIService.UI_VIEW_BUDDY_HISTORY_LOG: { // buddy history log
			BuddyLogActivity buddyLogActivity = UIService.getInstance()
					.getBuddyHistoryLogActivity();
			if (buddyLogActivity != null) {
				buddyLogActivity.refreshHistoryList(mStickBottom);
			}
		}
			break;
		}
	}
}
