/*
 * Runnable that logs its run and reads the current view id, discarding the value.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIStartPrepareCallTask implements Runnable {

	public UIStartPrepareCallTask() {

	}

	@Override
	public void run() {
		ProtoLog.log("UIStartPrepareCallTask.run");
		UIService.getInstance().getViewId();
	}
}
