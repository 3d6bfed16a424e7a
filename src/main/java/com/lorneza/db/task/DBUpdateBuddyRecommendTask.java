/*
 * Copies each recommended entry with a nonzero uid into the new-buddy table, with no guest lookup
 * and no UI refresh.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoInviteInfo;

import java.util.ArrayList;

//将推荐表的数据插入新朋友表
public class DBUpdateBuddyRecommendTask implements Runnable
{
	private ArrayList<ProtoInviteInfo> mBuddies = new ArrayList<ProtoInviteInfo>();

	public DBUpdateBuddyRecommendTask(ArrayList<ProtoInviteInfo> buddies)
	{
		mBuddies = buddies;
	}

	@Override
	public void run()
	{

		if (mBuddies.size() == 0)
		{
			return;
		}

		for (int i = 0; i < mBuddies.size(); i++)
		{
			ProtoInviteInfo buddy = mBuddies.get(i);
			// Entries with uid 0 are skipped.
			if (buddy.uid != 0)
			{
				DBService.getInstance().getBuddyNewTable().addBuddyNew(buddy);
			}
		}

	}
}
