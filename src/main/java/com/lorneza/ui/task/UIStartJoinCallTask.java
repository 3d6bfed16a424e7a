/*
 * Runnable that only logs its run and reads the current view id without using the value.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIStartJoinCallTask implements Runnable {

	public UIStartJoinCallTask() {

	}

	@Override
	public void run() {
		ProtoLog.log("UIStartJoinCallTask.run");
		UIService.getInstance().getViewId();
	}
}
