/*
 * On run, tells the buddy history screen about a buddy invite, but only when that screen is
 * current and its getUid value is among the given uids.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class UIBuddyInviteTask implements Runnable{
	private ArrayList<Integer> mUids;
	public UIBuddyInviteTask(ArrayList<Integer> uids) {
		mUids = uids;
	}
	@Override
	public void run() {
		ProtoLog.log("UIBuddyInviteTask.run");
		// A null or empty uid list can match no screen, so the view lookup is skipped.
		if(mUids == null || mUids.isEmpty())
			return;
		int view = UIService.getInstance().getViewId();
		switch(view){
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG:{ // buddy history view
			BuddyLogActivity activity = UIService.getInstance().getBuddyHistoryLogActivity();
			if(null != activity){
				if(mUids.contains(activity.getUid())){
					activity.reciverBuddyInvite();
				}
			}
		}
			break;
		default:
			break;
		}
	}

}
