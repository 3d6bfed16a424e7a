/*
 * Stores a result code that stays -1 until the constructor sets it. When run, it calls
 * getBuddyListFragment on the main frame, if one exists.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;

public class UIQueryGustInfoFailTask implements Runnable {
	int mRes = -1;
	
	public UIQueryGustInfoFailTask(int res) {
		mRes = res;
	}

	@Override
	public void run() {
		MainFrame mainFrame = UIService.getInstance().getMainFrame();
		if(mainFrame != null) {
			mainFrame.getBuddyListFragment();
		}		
	}
}
