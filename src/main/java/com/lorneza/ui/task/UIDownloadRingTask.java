/*
 * On run, refreshes the ring web or ring setting screen, whichever UIService reports as current,
 * through its updateView. Any other view, or a null activity, leaves things unchanged.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.RingSettingActivity;
import com.lorneza.activity.RingWebActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIDownloadRingTask implements Runnable {
	private int mRes = 0;
	private int mId = 0;
	private String mUrl = null;

	public UIDownloadRingTask(int res, int id, String url) {
		mRes = res;
		mId = id;
		mUrl = url;
	}

	@Override
	public void run() {
		// The view is read when the task runs, so a screen the user has already left is not
		// touched.
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIBindCheckTask.run, view=" + view);
		switch (view) {
		case UIService.UI_VIEW_RING_WEB: { // ring web view
			RingWebActivity activity = UIService.getInstance()
					.getRingWebActivity();
			if (null != activity) {
				activity.updateView();
			}
		}
			break;
		case UIService.UI_VIEW_RING_SETTING: { // ring setting view
			RingSettingActivity activity = UIService.getInstance()
					.getRingSettingActivity();
			if (null != activity) {
				activity.updateView();
			}
		}
			break;
		default:
			break;
		}
	}

}
