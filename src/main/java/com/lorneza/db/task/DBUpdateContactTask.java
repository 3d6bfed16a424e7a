/*
 * Writes the uid reported for each mobile number into the contact table. When the match view is
 * the current view, it then posts a match-list refresh on the active activity's UI thread.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.ui.task.UIRefreshMatchListTask;

import java.util.ArrayList;

public class DBUpdateContactTask implements Runnable
{
	private ArrayList<ProtoUInfo> mAccountInfos = null;

	public DBUpdateContactTask(ArrayList<ProtoUInfo> accountInfos)
	{
		mAccountInfos = accountInfos;
	}

	@Override
	public void run()
	{
		// A null list skips both the updates and the refresh. An empty list still triggers the
		// refresh if the match view is showing.
		if (mAccountInfos != null)
		{
			for (int i = 0; i < mAccountInfos.size(); i++)
			{
				ProtoUInfo uInfo = mAccountInfos.get(i);
				String mobile  = uInfo.mobile;
				int uid = uInfo.uid;
				DBService.getInstance().getContactTable().updateContact(mobile, uid);
			}
			
			if (UIService.getInstance().getViewId() == UIService.UI_VIEW_MATCH)
			{
				UIRefreshMatchListTask task = new UIRefreshMatchListTask();
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if (activity != null)
				{
					activity.runOnUiThread(task);
				}
			}
		}

	}

}
