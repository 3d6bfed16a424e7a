/*
 * Tells the call screen that an invite was acknowledged, only when the call view is current and
 * its activity is registered. The acknowledgement carries no data.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIInviteCallAckTask implements Runnable {
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UIInviteCallResTask.run, viewId=" + viewId);
		switch(viewId){
		case UIService.UI_VIEW_CALL:{
			CallActivity ca = UIService.getInstance().getCallActivity();
			if(ca != null){
				ca.onInviteAck();
			}
			break;
		}
		}

	}
}
