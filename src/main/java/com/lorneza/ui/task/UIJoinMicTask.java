/*
 * run only reads the current view id and updates no screen.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;

public class UIJoinMicTask implements Runnable {

	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
	}

}
