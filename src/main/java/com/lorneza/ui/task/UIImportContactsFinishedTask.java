/*
 * Hands the list of imported contacts to the screen that is showing, chosen by the current view
 * id. That is either the match activity directly or the buddy list fragment inside the main frame.
 * Other views, or missing screens, drop the list.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyListActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.MatchActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;

import java.util.List;

public class UIImportContactsFinishedTask implements Runnable {
	private List<ProtoContact> mContactUInfoList = null;
	
	public UIImportContactsFinishedTask(List<ProtoContact> infoList) {
		// Keeps the caller's list by reference, not a copy, so the caller should not change it
		// before run executes.
		mContactUInfoList = infoList;
	}

	@Override
	public void run() {
		ProtoLog.log("UIImportContactsFinishedTask.run");

		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_MATCH:{
			MatchActivity ma = UIService.getInstance().getMatchActivity();
			if(ma != null){
				ma.onImportContactsFinish(mContactUInfoList);
			}
			break;
		}
		case UIService.UI_VIEW_MAIN_FRAME:{
			MainFrame mf = UIService.getInstance().getMainFrame();
			if(mf != null){
				BuddyListActivity bl = mf.getBuddyListFragment();
				if(bl != null){
					bl.onImportContactsFinish(mContactUInfoList);
				}
			}	
			break;
		}

		default:
			break;
		}

	}

}
