/*
 * When the call view is current and its activity is registered, tells that activity that the
 * stored peer has joined the call; otherwise only the log line is written.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIJoinedCallTask implements Runnable {
	private int mPeer = 0;
	
	public UIJoinedCallTask(int peer){
		mPeer = peer;
	}

	@Override
	public void run() {
		ProtoLog.log("UIJoinedCallTask.run");
		
		int viewId = UIService.getInstance().getViewId();
		if(viewId == UIService.UI_VIEW_CALL){
			CallActivity ca = UIService.getInstance().getCallActivity();
			if(ca != null){
				ca.onJoinedCall(mPeer);
			}
		}
	}

}
