/*
 * Refreshes LbzActivity through updateView when its view is current at run time; nothing happens
 * in other views or when the activity lookup returns null.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.LbzActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIAddLbzTask implements Runnable{

	@Override
	public void run() {
		int viewid = UIService.getInstance().getViewId();
		ProtoLog.log("UIAddBuddyTask.run, viewid = " + viewid);
		
		switch (viewid)
		{
		case UIService.UI_VIEW_LBZ: // lbz
			{
				LbzActivity activity = UIService.getInstance().getLbzActivity();
				if (activity != null)
					activity.updateView();
			}
			break;
		}
	}

}
