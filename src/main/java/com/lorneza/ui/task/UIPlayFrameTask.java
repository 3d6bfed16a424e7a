/*
 * Logs the current view id and, only when the call view is current and its activity exists, calls
 * that activity's onPlayFrame.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIPlayFrameTask implements Runnable {
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UILeaveTask.run, view=" + view);
		switch (view) {
		case UIService.UI_VIEW_CALL:
			CallActivity callActivity = UIService.getInstance().getCallActivity();
			if(callActivity!=null) callActivity.onPlayFrame();
			break;
		}
	}
}
