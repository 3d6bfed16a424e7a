/*
 * Refreshes the screens affected by a change in buddy invitations. The main frame's remind icon is
 * checked first, whatever the current view. Then, depending on the view, either the new buddy list
 * is refreshed, or the main frame's call log and home tab count are.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyNewActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoInviteInfo;

import java.util.ArrayList;

public class UIUpdateBuddyInviteTask implements Runnable{
	@SuppressWarnings("unused")
	private ArrayList<ProtoInviteInfo> mBuddies = null;
	private int mUnread = 0;
	
	public UIUpdateBuddyInviteTask(ArrayList<ProtoInviteInfo> buddies){
		mBuddies = buddies;
	}
	
	/**
	 * Sets the count passed to the home tab refresh in the main frame view; if this is not called
	 * before run, 0 is passed.
	 */
	public void setUnread(int val){
		mUnread = val;
	}
	
	@Override
	public void run() {
		/*update icon*/
		MainFrame mainFrame = UIService.getInstance().getMainFrame();
		if(mainFrame != null){
			mainFrame.checkRemindIconStatus();
		}
		/*find view*/
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_NEW_BUDDY:
			{
				BuddyNewActivity acbn = UIService.getInstance().getNewBuddyActivity();
				if(acbn != null){
					acbn.refreshBuddyStatus();
				}
			}
			break;
		case UIService.UI_VIEW_MAIN_FRAME:
			{
				MainFrame mf = UIService.getInstance().getMainFrame();
				if(mf != null){
					if(mf.getCallLogFragment()!=null){
						mf.getCallLogFragment().updateView();
					}
				}
				if(mf != null){
					mf.refreshHomeTabUnhandledNumber(mUnread);
				}
			}
			break;
		default:
			break;
		}
		
	}

}
