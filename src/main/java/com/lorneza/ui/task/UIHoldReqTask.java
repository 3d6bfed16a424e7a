/*
 * Holds a session id, uid and action for a hold request; run only reads the current view id and
 * acts on no screen.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;

public class UIHoldReqTask implements Runnable {
	private int mSid = 0;
	private int mUid = 0;
	private int mAction = 0;
	
	
	public UIHoldReqTask(int sid, int uid, int action) {
		super();
		mSid = sid;
		mUid = uid;
		mAction = action;
	}


	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
	}

}
