/*
 * Carries a peer's network type and signal strength to the call screen: run reads the current view
 * id from the UIService singleton and acts only when the call view is showing and its activity is
 * registered.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGetPeerStatusTask implements Runnable {
	private int mSignalStrength = 0;
	private int mNetType = 0;
	
	public UIGetPeerStatusTask(int nettype, int strength){
		mSignalStrength = strength;
		mNetType = nettype;
	}
	
	@Override
	public void run() {
		ProtoLog.log("UISendNetTypeTask.run");
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_CALL:{
			CallActivity ca = UIService.getInstance().getCallActivity(); 
			if(ca != null){
				// Passes the type before the strength, the same order as the constructor's
				// arguments.
				ca.onGetNetTypeRes(mNetType, mSignalStrength);
			}
			break;
		}
		}
	}

}
