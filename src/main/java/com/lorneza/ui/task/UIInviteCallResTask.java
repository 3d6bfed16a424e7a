/*
 * Delivers the result code of a call invite. run reads the current view id. The call activity
 * receives the code, while on the main frame the call log fragment is refreshed without it. Other
 * views, or missing screens, ignore it.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIInviteCallResTask implements Runnable {
	private int mRes = 0;
	
	public UIInviteCallResTask(int res){
		mRes = res;
	}

	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UIInviteCallResTask.run, viewId=" + viewId);
		switch(viewId){
		case UIService.UI_VIEW_CALL:{
			CallActivity ca = UIService.getInstance().getCallActivity();
			if(ca != null){
				ca.onInviteRes(mRes);
			}
			break;
		}
		case UIService.UI_VIEW_MAIN_FRAME:{
			MainFrame ma = UIService.getInstance().getMainFrame();
			if(ma != null){
				OutLogFragment cla = ma.getCallLogFragment();
				if(cla != null){
					cla.updateView();
				}
			}
			break;
		}
		}
	}

}
