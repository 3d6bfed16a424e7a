/*
 * Refreshes the main frame's call log fragment when the task runs while the main frame is the
 * current view; in any other view the run does nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIAddBulletinTask implements Runnable{

	public UIAddBulletinTask()
	{
		
	}
	
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UIAddBulletinTask.run, viewId:" + viewId);
		switch (viewId)
		{
		case UIService.UI_VIEW_MAIN_FRAME: // main frame
			{
				MainFrame mainFrame = UIService.getInstance().getMainFrame();
				if (mainFrame != null)
				{
					// Either the frame or its fragment may be absent, and then nothing is
					// refreshed.
					OutLogFragment fragment = mainFrame.getCallLogFragment();
					if (fragment != null)
					{
						fragment.updateView();
					}
				}
			}
			break;
		}
	}
}
