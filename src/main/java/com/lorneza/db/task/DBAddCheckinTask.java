/*
 * Writes a batch of check-ins to the check-in table and, when the batch is not empty, posts a
 * UIAddCheckinTask to the foreground activity. Check-ins are added through addCheckin before run;
 * there is only the default constructor.
 */
package com.lorneza.db.task;

import android.app.Activity;

import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoCheckin;
import com.lorneza.ui.task.UIAddCheckinTask;

import java.util.ArrayList;
import java.util.List;

public class DBAddCheckinTask implements Runnable
{
	private List<ProtoCheckin> mCheckins = new ArrayList<ProtoCheckin>();
	
	public void addCheckin(ProtoCheckin uinfo)
	{
		mCheckins.add(uinfo);
	}

	@Override
	public void run() 
	{
		UIAddCheckinTask uitask = new UIAddCheckinTask();
		for (int i = 0; i < mCheckins.size(); i++)
		{
			ProtoCheckin checkin = mCheckins.get(i);
			DBService.getInstance().getCheckinTable().addCheckin(checkin);
		}
		
		if (mCheckins.size() > 0)
		{
			Activity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{				
				activity.runOnUiThread(uitask);	
			}
		}
	}
	
}
