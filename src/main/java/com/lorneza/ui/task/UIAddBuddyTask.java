/*
 * Refreshes screens after buddies are added. The constructors and addUid gather uids from a single
 * value, a list, BuddySourceInfo records or an int array. run first pushes the uids into the main
 * frame's buddy list fragment and reapplies its filter. Then, depending on the view current at run
 * time, it hands the uids to that screen or asks the screen to refresh. Duplicate uids are kept as
 * given.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.AddBuddyUidActivity;
import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.BuddyListActivity;
import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.BuddyNewActivity;
import com.lorneza.activity.CrowdActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.SelfSettingActivity;
import com.lorneza.activity.UIService;
import com.lorneza.login.data.BuddySourceInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;
import java.util.List;

public class UIAddBuddyTask implements Runnable{

	private ArrayList<Integer> mUids = new ArrayList<Integer>();
	
	public UIAddBuddyTask()
	{
		
	}
	
	public UIAddBuddyTask(final int uid)
	{
		mUids.add(uid);
	}
	
	public UIAddBuddyTask(final ArrayList<Integer> uids)
	{
		// uids must be non-null here; the List and array constructors treat null as no buddies.
		mUids.addAll(uids);
	}

	public UIAddBuddyTask(final List<BuddySourceInfo> buddies)
	{
		if (buddies == null)
			return;
		
		for (int i = 0;  i < buddies.size(); i++)
		{
			mUids.add(buddies.get(i).uid);
		}
	}
	
	public UIAddBuddyTask(final int[] uids)
	{
		if (uids == null)
			return;
		
		for (int i = 0; i < uids.length; i++)
		{
			mUids.add(uids[i]);
		}
	}
	
	public void addUid(final int uid)
	{
		mUids.add(uid);
	}
	
	@Override
	public void run() {
		int viewid = UIService.getInstance().getViewId();
		ProtoLog.log("UIAddBuddyTask.run, viewid = " + viewid);
		
		MainFrame mainFrame = UIService.getInstance().getMainFrame();
		// This update does not depend on the current view, so the buddy list stays current even
		// while another screen is shown.
		if(mainFrame!=null){
			BuddyListActivity fragment = mainFrame.getBuddyListFragment();
			if(fragment !=null){
				fragment.addBuddies(mUids);
				fragment.filterBuddiesClick();
			}
		}
		
		// Only the listed views react. The new-buddy, history log and self-setting screens just
		// refresh, while the buddy info, add-by-uid and crowd screens also receive mUids. Any
		// other view gets only the fragment update above.
		switch (viewid)
		{
		case UIService.UI_VIEW_BUDDY_INFO: // buddy info
			{
				BuddyInfoActivity activity = UIService.getInstance().getBuddyInfoActivity();
				if (activity != null)
				{
					activity.onAddBuddyRes(mUids);					
				}
			}
			break;
		case UIService.UI_VIEW_BUDDY_ADD_UID: // add buddy by uid
			{
				AddBuddyUidActivity activity = UIService.getInstance().getAddBuddyUidActivity();
				if (activity != null)
				{
					activity.onAddBuddyRes(mUids);					
				}
			}
			break;
		case UIService.UI_VIEW_NEW_BUDDY: // new buddy
			{
				BuddyNewActivity activity = UIService.getInstance().getNewBuddyActivity();
				if (activity != null)
				{
					activity.refreshBuddyStatus();				
				}
			}
			break;
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG: // buddy history log
			{
				BuddyLogActivity activity = UIService.getInstance().getBuddyHistoryLogActivity();
				if (activity != null)
					activity.updateView();
			}
			break;
		case UIService.UI_VIEW_SELF_SETTING: // self setting
			{
				SelfSettingActivity activity = UIService.getInstance().getSelfSettingActivity();
				if (activity != null)
					activity.updateView();
			}
			break;
		case UIService.UI_VIEW_CROWD: // crowd
			{
				CrowdActivity activity = UIService.getInstance().getCrowdActivity();
				if (activity != null)
					activity.refreshBuddyStatus(mUids);
			}
			break;
		}
	}
}
