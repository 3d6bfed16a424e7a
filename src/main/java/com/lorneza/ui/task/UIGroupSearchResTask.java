/*
 * Routes group search results to the screen showing them, chosen by the current view id from
 * UIService. That is either the board center activity or the fun fragment inside the main frame.
 * Any other view, or a missing screen, drops the results.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BbsCenterActivity;
import com.lorneza.activity.FunFragment;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class UIGroupSearchResTask implements Runnable {
	private ArrayList<ProtoGInfo> mGInfos = null;

	public UIGroupSearchResTask(ArrayList<ProtoGInfo> gInfos) {
		super();
		// Copies the list, so later changes to the caller's list do not alter what is shown; a
		// null argument throws NullPointerException from the ArrayList copy constructor.
		mGInfos = new ArrayList<ProtoGInfo>(gInfos);
	}

	@Override
	public void run() {
		if(mGInfos != null){
			ProtoLog.log("UIGroupSearchResTask.run");
			int viewId = UIService.getInstance().getViewId();
			switch(viewId){
				case UIService.UI_VIEW_BBS_CENTER:{
					BbsCenterActivity bca = UIService.getInstance().getBbsCenterActivity();
					if(bca != null){
						bca.onGroupSearchRes(mGInfos);
					}
					break;
				}
				case UIService.UI_VIEW_MAIN_FRAME:{
					MainFrame mf = UIService.getInstance().getMainFrame();
					if(mf != null){
						FunFragment act = mf.getFunFragment();
						if(act != null){
							act.onGroupSearchRes(mGInfos);
						}
					}
					break;
				}
			}
		}
	}

}
