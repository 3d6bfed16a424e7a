/*
 * Merges buddy source records (from, stamp, remark) into both the buddy table and the new-buddy
 * table, then asks for missing profiles and refreshes the UI. Each record updates an existing
 * buddy row or creates one from the record's nick, and likewise updates or creates the matching
 * invite row. Uids needing a profile are gathered and sent in one queryUInfos call after the loop.
 */
package com.lorneza.db.task;

import android.app.Activity;

import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.login.data.BuddySourceInfo;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.ui.task.UIAddBuddyTask;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class DBAddBuddySourceTask implements Runnable
{
	private List<BuddySourceInfo> mBuddies = new ArrayList<BuddySourceInfo>();
	
	public DBAddBuddySourceTask(BuddySourceInfo buddy)
	{
		mBuddies.add(buddy);
	}
	
	/**
	 * The caller's list is kept, not copied, so it must not change while run iterates; a null list
	 * leaves the empty default and run then only marks the buddy list dirty.
	 */
	public DBAddBuddySourceTask(List<BuddySourceInfo> buddies)
	{
		if (buddies != null)
		{
			mBuddies = buddies;
		}
	}

	@Override
	public void run()
	{
		DBService.getInstance().setBuddyListDirty(true);
		
		ArrayList<Integer> queries = new ArrayList<Integer>();
		for (int i = 0; i < mBuddies.size(); i++)
		{
			BuddySourceInfo buddy = mBuddies.get(i);
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(buddy.uid);
			if (uinfo != null)
			{
				uinfo.source = buddy.from;
				uinfo.buddyStamp = buddy.stamp;
				uinfo.remark = buddy.remark;
				DBService.getInstance().getBuddyTable().addBuddy(uinfo);
				
				// An existing row keeps its stored nick, so only an empty one triggers a query;
				// the str_new_user comparison applies only to newly created rows.
				if (uinfo.nick == null || uinfo.nick.length() == 0)
				{
					queries.add(buddy.uid);
				}
			}
			else 
			{
				uinfo = new ProtoUInfo();
				uinfo.uid = buddy.uid;
				uinfo.nick = buddy.nick;
				uinfo.source = buddy.from;
				uinfo.buddyStamp = buddy.stamp;	
				uinfo.remark = buddy.remark;
				
				DBService.getInstance().getBuddyTable().addBuddy(uinfo);
				
				if (uinfo.nick == null || uinfo.nick.length() == 0
						|| uinfo.nick.compareTo(TopcallApplication.context().getString(R.string.str_new_user)) == 0)
				{
					queries.add(buddy.uid);
				}
			}
			
			// An existing invite row keeps its nick and only takes the new source and stamp.
			ProtoInviteInfo inviteInfo = DBService.getInstance().getBuddyNewTable().getBuddyNew(buddy.uid);
			if (inviteInfo != null)
			{
				inviteInfo.source = buddy.from;
				inviteInfo.stamp = buddy.stamp;
				DBService.getInstance().getBuddyNewTable().addBuddyNew(inviteInfo);
			}
			else
			{
				inviteInfo = new ProtoInviteInfo();
				inviteInfo.uid = buddy.uid;
				inviteInfo.nick = buddy.nick;
				inviteInfo.source = buddy.from;
				inviteInfo.stamp = buddy.stamp;
				DBService.getInstance().getBuddyNewTable().addBuddyNew(inviteInfo);
			}
		}
		
		if (queries.size() > 0)
		{
			LoginService.getInstance().queryUInfos(queries);
		}
		
		if (mBuddies.size() > 0)
		{
			Activity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				UIAddBuddyTask uitask = new UIAddBuddyTask(mBuddies);
				activity.runOnUiThread(uitask);
			}
		}
	}
	
}
