/*
 * Refreshes RingWebActivity when the ring web view is current at run time; otherwise, or if the
 * activity is absent, it does nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.RingWebActivity;
import com.lorneza.activity.UIService;

public class UIAddRingTask implements Runnable {

	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		switch (viewId)
		{
		case UIService.UI_VIEW_RING_WEB: // ring web view
			RingWebActivity activity = UIService.getInstance().getRingWebActivity();
			if (activity != null)
				activity.updateView();
			break;
		}

	}

}
