/*
 * Refreshes the buddy list fragment inside the main frame with a fixed argument of 3000L, only
 * when the main frame is the current view and both it and the fragment exist.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyListActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIUpdateBuddyTask implements Runnable{

	@Override
	public void run() {
		ProtoLog.log("UIUpdateBuddyTask.run");
		if(UIService.getInstance().getViewId() == UIService.UI_VIEW_MAIN_FRAME){
			MainFrame mainFrame = UIService.getInstance().getMainFrame();
			if(mainFrame != null){
				BuddyListActivity fragment = mainFrame.getBuddyListFragment();
				if(fragment!=null){
					fragment.refreshBuddies(3000L);
				}
			}
		}
	}

}
