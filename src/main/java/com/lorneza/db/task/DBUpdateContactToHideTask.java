/*
 * Stores a permission value for a contact's mobile and uid, then sets the buddy-list dirty flag in
 * DBService.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;

public class DBUpdateContactToHideTask implements Runnable
{
	private String mMobile;
	private int mPermission;
	private int mUid;

	public DBUpdateContactToHideTask(String mobile, int uid, int permission)
	{
		mMobile = mobile;
		mPermission = permission;
		mUid = uid;
	}

	@Override
	public void run()
	{
		// A null mobile makes the task do nothing.
		if (mMobile != null)
		{
			DBService.getInstance().getContactTable().updateContact(mMobile, mUid, mPermission);
			DBService.getInstance().setBuddyListDirty(true);
		}

	}

}
