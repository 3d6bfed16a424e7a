/*
 * Applies one of two edits to the new-buddy table. With TYPE_UPDATE_STATUS it writes the given
 * status for a uid; otherwise, given a ProtoUInfo, it replaces only the nick of the stored entry
 * and writes that entry back.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

public class DBUpdateBuddyNewTask implements Runnable
{
	private ProtoUInfo mUInfo = null;
	private int mUid = 0;
	private int mStatus = 0;
	public static final int TYPE_DEFAULT = 1;
	public static final int TYPE_UPDATE_STATUS = 2;

	private int mType = TYPE_DEFAULT;

	public DBUpdateBuddyNewTask(int uid, int status, int type)
	{
		mUid = uid;
		mStatus = status;
		mType = type;
	}

	/**
	 * Leaves mType at TYPE_DEFAULT, so run takes the nick branch.
	 */
	public DBUpdateBuddyNewTask(ProtoUInfo uinfo)
	{
		mUInfo = uinfo;
	}

	@Override
	public void run()
	{
		ProtoLog.log("DBUpdateBuddyNewTask.run, type=" + mType);
		if (mType == TYPE_UPDATE_STATUS)
		{
			//更新status
			DBService.getInstance().getBuddyNewTable().updateNewBuddyStatus(mUid, mStatus);
		}
		else if (mUInfo != null)
		{
			//只更新nick!!!
			ProtoInviteInfo info = DBService.getInstance().getBuddyNewTable().getBuddyNew(mUInfo.uid);

			// A uid with no stored entry is ignored rather than created.
			if (info != null)
			{
				info.nick = mUInfo.nick;
				DBService.getInstance().getBuddyNewTable().addBuddyNew(info);
			}
		}
	}
}
