/*
 * Refreshes the check-in screen when it is the current view at run time; in any other view the
 * task does nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CheckinActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class UIAddCheckinTask implements Runnable{

	private ArrayList<Integer> mUids = new ArrayList<Integer>();
	
	public UIAddCheckinTask()
	{
		
	}
	
	public UIAddCheckinTask(final int uid)
	{
		mUids.add(uid);
	}
	
	@Override
	public void run() {
		int viewid = UIService.getInstance().getViewId();
		ProtoLog.log("UIAddCheckinTask.run, viewid = " + viewid);
		
		switch (viewid)
		{
		case UIService.UI_VIEW_CHECKIN: // checkin
			{
				CheckinActivity checkin = UIService.getInstance().getCheckinActivity();
				// The activity lookup can return null, and then no refresh happens.
				if (checkin != null)
					checkin.updateView();
			}
			break;
		}
	}

}
