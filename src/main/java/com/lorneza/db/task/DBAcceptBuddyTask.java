/*
 * Accepts a pending buddy: sets the uid's row in the new-buddy table to status 6, writes the buddy
 * into the buddy table, and posts a UIAddBuddyTask to the foreground activity. Without a cached
 * profile it stores a uid-only placeholder and asks LoginService for the real details.
 */
package com.lorneza.db.task;

import android.app.Activity;

import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.protobase.ProtoUInfoMgr;
import com.lorneza.ui.task.UIAddBuddyTask;

public class DBAcceptBuddyTask implements Runnable
{
	private int mBuddy = 0;
	
	public DBAcceptBuddyTask(int buddy)
	{
		mBuddy = buddy;
	}

	@Override
	public void run() 
	{
		ProtoLog.log("DBAcceptBuddyTask.run, buddy=" + mBuddy);
		DBService.getInstance().getBuddyNewTable().updateNewBuddyStatus(mBuddy, 6);
		
		// 更新用户资料
		ProtoUInfo uinfo = ProtoUInfoMgr.getInstance().getUInfo(mBuddy);
		if (uinfo != null)
		{
			DBService.getInstance().getBuddyTable().addBuddy(uinfo);
		}
		else 
		{
			uinfo = new ProtoUInfo();
			uinfo.uid = mBuddy;
			DBService.getInstance().getBuddyTable().addBuddy(uinfo);
			// Registering the placeholder makes later getUInfo calls for this uid return it
			// instead of null while the query is pending.
			ProtoUInfoMgr.getInstance().addUInfo(uinfo);
			LoginService.getInstance().queryUInfo(mBuddy, true, false);
		}
		
		// 刷新UI
		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIAddBuddyTask uitask = new UIAddBuddyTask(mBuddy);
			activity.runOnUiThread(uitask);
		}
	}

}
