/*
 * Reacts to a call invitation on whichever of three screens is current. The group chat screen gets
 * the nickname through onCallInvited. The buddy history and group log screens get a bare onCallIn
 * without it. Any other view ignores the event.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.UIService;

public class UICallInvitedTask implements Runnable{
	private String mNick = null;
	
	public UICallInvitedTask(String nick){
		mNick = nick;
	}
	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		switch(view){
		case UIService.UI_VIEW_GROUP_CHAT:{ // group chat view
			GroupChatActivity activity = UIService.getInstance().getGroupChatActivity();
			if(null != activity){
				activity.onCallInvited(mNick);
			}
		}break;
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG:{ // buddy history view
			BuddyLogActivity activity = UIService.getInstance().getBuddyHistoryLogActivity();
			if(null != activity){
				activity.onCallIn();
			}
		}break;
		case UIService.UI_VIEW_GROUP_LOG:{ // group log view
			GroupLogActivity activity = UIService.getInstance().getGroupLogActivity();
			if(null != activity){
				activity.onCallIn();
			}
		}break;
		default:
			break;
		}
	}

}
