/*
 * Imports contacts by writing each one's mobile and nick into the contact table, then hands the
 * same list to a UIImportContactsFinishedTask on the foreground activity. The list is iterated
 * directly, so it must not be null nor modified during run; standard lists would throw
 * ConcurrentModificationException.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.ui.task.UIImportContactsFinishedTask;

import java.util.Iterator;
import java.util.List;

public class DBAddContactTask implements Runnable 
{
	private List<ProtoContact> mContactList;

	public DBAddContactTask(List<ProtoContact> contactList) 
	{
		mContactList = contactList;
	}


	@Override
	public void run()
	{	
		for (Iterator<ProtoContact> iterator = mContactList.iterator(); iterator.hasNext();) 
		{
			ProtoContact info = iterator.next();
			DBService.getInstance().getContactTable().addContact(info.mobile,info.nick);
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) 
		{
			UIImportContactsFinishedTask uitask = new UIImportContactsFinishedTask(mContactList);
			activity.runOnUiThread(uitask);
		}
	}
}
