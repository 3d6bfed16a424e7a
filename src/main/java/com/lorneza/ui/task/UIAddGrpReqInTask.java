/*
 * Delivers incoming group requests to whichever screen is current when the task runs. The group
 * news screen receives the list, the bbs center redraws its red count, and the main frame
 * refreshes the unhandled number on its fun tab. Other views ignore the task.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BbsCenterActivity;
import com.lorneza.activity.GroupNewsActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class UIAddGrpReqInTask implements Runnable{
	
	private ArrayList<ProtoGrpReqInfo> mIns = null;
	
	public UIAddGrpReqInTask(final ArrayList<ProtoGrpReqInfo> ins)
	{
		// Copies the list, so later additions or removals by the caller do not reach the task. ins
		// must be non-null, or the copy throws NullPointerException.
		mIns = new ArrayList<ProtoGrpReqInfo>(ins);
	}

	@Override
	public void run() {
		if (mIns == null || mIns.isEmpty())
			return;
		
		int viewId = UIService.getInstance().getViewId();
		ProtoLog.log("UIAddGrpReqInTask.run, viewId=" + viewId);
		
		switch (viewId)
		{
		case UIService.UI_VIEW_GROUP_NEWS: // group news
			{
				GroupNewsActivity activity = UIService.getInstance().getGroupNewsActivity();
				if (activity != null)
					activity.onQueryReqIn(mIns);
			}
			break;
			
		case UIService.UI_VIEW_BBS_CENTER: // bbs center
			{
				BbsCenterActivity activity = UIService.getInstance().getBbsCenterActivity();
				if (activity != null)
					activity.showRedNum();
			}
			break;
			
		case UIService.UI_VIEW_MAIN_FRAME: // main frame
			{
				MainFrame mainFrame = UIService.getInstance().getMainFrame();
				if (mainFrame != null)
				{
					mainFrame.refreshTabUnhandledNumber(MainFrame.TAB_ITEM_FUN);
				}
			}
			break;
		}
	}

}
