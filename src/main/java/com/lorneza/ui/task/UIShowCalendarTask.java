/*
 * Runnable that alerts the user to a calendar item. It always starts vibrating first. If an
 * activity is active, it then picks a follow-up by view: the call and incoming-call views get
 * nothing more, the history log view shows the reserve panel for the item, and the main frame
 * checks its remind icon status. With no active activity, only the vibration happens.
 */
package com.lorneza.ui.task;

import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.model.CalendarItem;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PhoneHelper;

public class UIShowCalendarTask implements Runnable {

	private Context mContext = null;
	private CalendarItem mItem = null;

	public UIShowCalendarTask(Context context, CalendarItem item) {
		this.mContext = context;
		this.mItem = item;
	}

	@Override
	public void run() {
		ProtoLog.log("UIShowCalendarTask.run");
		// This flag gates only the screen updates, since the vibration has already started by the
		// time it can turn false.
		boolean startVibrate = true;

		int viewId = UIService.getInstance().getViewId();

		startVibrate();

		BaseActivity baseActivity = UIService.getInstance().getActiveActivity();

		if (baseActivity != null) {
			switch (viewId) {
			case UIService.UI_VIEW_CALL:
			case UIService.UI_VIEW_CALLIN:
				startVibrate = false;
				break;
			default:
				break;
			}
			if (startVibrate) {
				if (UIService.getInstance().getViewId() == UIService.UI_VIEW_BUDDY_HISTORY_LOG) {
					BuddyLogActivity buddyLogActivity = UIService
							.getInstance().getBuddyHistoryLogActivity();
					if (buddyLogActivity != null) {
						buddyLogActivity.showReservePanel(mItem);
					}
				} else if (UIService.getInstance().getViewId() == UIService.UI_VIEW_MAIN_FRAME) {
					MainFrame mainFrame = UIService.getInstance().getMainFrame();
					if (mainFrame != null) {
						mainFrame.checkRemindIconStatus();
					}
				}
			}
		}
	}

	/**
	 * The six values sum to 9000 and are handed to PhoneHelper.Vibrate with the application
	 * context.
	 */
	private void startVibrate() {
		PhoneHelper.Vibrate(TopcallApplication.context(), new long[] { 2000,
				1000, 2000, 1000, 2000, 1000 });
	}

	private void stopVibrate() {
		PhoneHelper.stopVibrate(TopcallApplication.context());
	}
}
