/*
 * Runnable that forwards a uid and a command value to MainFrame.onSpeechRes while the main frame
 * view is current. When the one-argument constructor is used, the command stays 0.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UISpeechTask implements Runnable {

	private int mUid = 0;
	private int mCmd = 0;

	/**
	 * Constructor.
	 */
	public UISpeechTask(int uid) {
		this.mUid = uid;
	}

	/**
	 * Constructor.
	 */
	public UISpeechTask(int uid, int cmd) {
		this.mUid = uid;
		this.mCmd = cmd;
	}

	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UISpeechTask.run. viewId="+viewId);
		if (viewId == UIService.UI_VIEW_MAIN_FRAME) {
			MainFrame activity = UIService.getInstance().getMainFrame();
			if (activity != null) {
				activity.onSpeechRes(mUid, mCmd);
			}
		}
	}
}
