/*
 * Sends a kickoff with its reason code to whichever activity UIService reports as active,
 * regardless of the view id. With no active activity, it logs an error instead.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIKickoffTask implements Runnable {
	private int mReason = 0;
	
	public UIKickoffTask(int reason){
		mReason = reason;
	}

	@Override
	public void run() {
		ProtoLog.log("UIKickoffTask.run");
		BaseActivity ba = UIService.getInstance().getActiveActivity();
		if(ba != null){
			ba.onKickoff(mReason);
		}else{
			ProtoLog.error("UIKickoffTask.run, no activity.");
		}
	}

}
