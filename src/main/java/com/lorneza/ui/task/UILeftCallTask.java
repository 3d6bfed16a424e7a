/*
 * Carries a peer and an sid and, when run, sends a left-call event to the screen UIService reports
 * as current. Only the call screen receives the peer and sid. The main frame just redraws its call
 * log fragment, and the buddy history log gets a call with no arguments. Other views ignore the
 * event.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.CallActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UILeftCallTask implements Runnable {	
	/**
	 * Both start at zero and are set only by the constructor. They are passed through unchanged to
	 * CallActivity.onLeftCall.
	 */
	private int mPeer = 0;
	private int mSid = 0;
	
	public UILeftCallTask(int peer, int sid) {
		mPeer = peer;
		mSid = sid;
	}

	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UILeaveCallReqTask.run, viewId=" + viewId);
		switch (viewId) {
		case UIService.UI_VIEW_CALL:
			CallActivity callActivity = UIService.getInstance().getCallActivity();
			if(callActivity!=null) callActivity.onLeftCall(mPeer, mSid);
			break;
		case UIService.UI_VIEW_MAIN_FRAME:
			MainFrame mainFrame = UIService.getInstance().getMainFrame();
			if(mainFrame!=null){
				OutLogFragment outLogFragment = mainFrame.getCallLogFragment();
				if(outLogFragment!=null)outLogFragment.updateView();		
			}
			break;
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG:
			BuddyLogActivity buddy = UIService.getInstance().getBuddyHistoryLogActivity();
			if(buddy!=null)buddy.onLeftCall(); 
		default:
			break;
		}
	}
}
