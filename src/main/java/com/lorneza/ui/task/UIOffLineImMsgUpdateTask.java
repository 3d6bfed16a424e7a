/*
 * Refreshes the current screen after offline instant messages change. The main frame redraws its
 * call log fragment and refreshes the home tab's unhandled count. The buddy and group history logs
 * each rebuild their history list. Views not listed are left alone after logging.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIOffLineImMsgUpdateTask implements Runnable {

	@Override
	public void run() {
		ProtoLog.log("UIOffLineImMsgUpdateTask.run");
		int view = UIService.getInstance().getViewId(); 
		switch(view){
		  case UIService.UI_VIEW_MAIN_FRAME:
		  {
			  MainFrame mainFrame = UIService.getInstance().getMainFrame();
			  if (mainFrame != null){
				  OutLogFragment outLogFragment = mainFrame.getCallLogFragment();
				  if(outLogFragment != null)outLogFragment.updateView();
				  // This sits outside the fragment null check, so the home tab count is refreshed
				  // even when getCallLogFragment returns null.
				  mainFrame.refreshTabUnhandledNumber(MainFrame.TAB_ITEM_HOME);
			  }					
			break;
		  }
		  case UIService.UI_VIEW_BUDDY_HISTORY_LOG:
			 BuddyLogActivity buddyActivity = UIService.getInstance().getBuddyHistoryLogActivity();
			 // Both history screens are called with the same false argument to refreshHistoryList.
			 if(buddyActivity != null)buddyActivity.refreshHistoryList(false);
			  break;
		  case UIService.UI_VIEW_GROUP_LOG:
			  GroupLogActivity groupLogActivity = UIService.getInstance().getGroupLogActivity();
			  if(groupLogActivity != null)groupLogActivity.refreshHistoryList(false);
			  break;
		}
	}

}
