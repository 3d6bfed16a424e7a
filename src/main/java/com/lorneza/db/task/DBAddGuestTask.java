/*
 * Writes guest user records to the guest table, then gives the same list to a UI update task on
 * the active activity's main thread. Each record goes through addGuest when its flag is 0 and
 * through addGuest2 otherwise.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.ui.task.UIUpdateGuestTask;

import java.util.ArrayList;
import java.util.Iterator;

public class DBAddGuestTask implements Runnable {
	
	private ArrayList<ProtoUInfo> mUInfos = new ArrayList<ProtoUInfo>();

	public DBAddGuestTask()
	{

	}
	
	public DBAddGuestTask(ProtoUInfo uinfo) {
		mUInfos.add(uinfo);
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show up in run.
	 */
	public DBAddGuestTask(ArrayList<ProtoUInfo> uinfos) {
		mUInfos = uinfos;
	}
	
	public void addBuddy(ProtoUInfo uinfo)
	{
		mUInfos.add(uinfo);
	}
	
	@Override
	public void run() {
	
		if (mUInfos == null || mUInfos.isEmpty()) 
		{
			return;
		}
		
		for(Iterator<ProtoUInfo> it = mUInfos.iterator(); it.hasNext();)
		{
			ProtoUInfo uinfo = it.next();
			if (uinfo.flag == 0)
			{
				DBService.getInstance().getGuestTable().addGuest(uinfo);
			}
			else
		    {
				DBService.getInstance().getGuestTable().addGuest2(uinfo);
			}
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null)
		{
			UIUpdateGuestTask task = new UIUpdateGuestTask(mUInfos);
			activity.runOnUiThread(task);
		}
		
	}
		
}
