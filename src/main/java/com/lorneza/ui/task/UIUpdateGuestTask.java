/*
 * Refreshes screens after guest user info changes, in one of two modes set by the constructor. One
 * mode takes a single uid whose record is read from the guest table; the other takes a ready list
 * of user infos. run picks the mode, reads the current view once, and sends the data to the
 * matching activity; views not listed are ignored.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.BuddyNewActivity;
import com.lorneza.activity.CallActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class UIUpdateGuestTask implements Runnable{
	
	private int mUid = 0;
	private ArrayList<ProtoUInfo> mUInfos = null;
	
	public UIUpdateGuestTask(int uid){
		mUid = uid;
	}
	
	public UIUpdateGuestTask(ArrayList<ProtoUInfo> uinfos){
		mUInfos = uinfos;
	}

	@Override
	public void run() {
		// A nonzero uid selects the single-user path. The list constructor leaves mUid at 0, so it
		// always takes the list path, and a task built with uid 0 also lands there and does
		// nothing, because its list is null.
		if(mUid != 0){
			updateUIByUid();
		}else{
			updateUIByUinfos();
		}
	}
	
	private void updateUIByUid(){
		// The record is looked up when run executes, so a uid missing from the guest table stops
		// the update here.
		ProtoUInfo uinfo = DBService.getInstance().getGuestTable().getGuest(mUid);
		if(uinfo == null){
			return;
		}else{
			int view = UIService.getInstance().getViewId();
			ProtoLog.log("UIUpdateGuestTask.run, view="+view);
			switch(view){
			case UIService.UI_VIEW_NEW_BUDDY:
				{
					BuddyNewActivity bna = UIService.getInstance().getNewBuddyActivity();
					if(bna != null){
						bna.refreshBuddyStatus(uinfo);
					}
				}
				break;
			case UIService.UI_VIEW_BUDDY_INFO:
			{
				BuddyInfoActivity acbi = UIService.getInstance().getBuddyInfoActivity();
				if(acbi != null){
					acbi.updateView(uinfo);
				}
			}
			break;
			case UIService.UI_VIEW_CALL:{
				CallActivity av = UIService.getInstance().getCallActivity();
				if(av != null){
					av.updateView();
				}
			}
			break;
			case UIService.UI_VIEW_MAIN_FRAME:{
				MainFrame ab = UIService.getInstance().getMainFrame();
				if(ab != null){
					ab.checkRemindIconStatus();//更新ab
				}
			}
			break;
			default:
				break;
			}
		}
	}
	
	private void updateUIByUinfos(){
		if(mUInfos == null || mUInfos.size() == 0){
			return;
		}else{
			int view = UIService.getInstance().getViewId();
			ProtoLog.log("UIUpdateGuestTask.run, view="+view);
			switch(view){
			case UIService.UI_VIEW_NEW_BUDDY:
				{
					BuddyNewActivity bna = UIService.getInstance().getNewBuddyActivity();
					if(bna != null){
						bna.refreshBuddyStatusBatch(mUInfos);
					}
				}
				// falls through: the buddy info view is refreshed as well
			case UIService.UI_VIEW_BUDDY_INFO:
			{
				// Because of the fall-through, this is reached in both the new buddy and the buddy
				// info views, so in the new buddy view it also runs whenever getBuddyInfoActivity
				// returns non-null.
				BuddyInfoActivity acbi = UIService.getInstance().getBuddyInfoActivity();
				if(acbi == null){
					break;
				}else{
					Iterator<ProtoUInfo> it = mUInfos.iterator();
					while(it.hasNext()){
						ProtoUInfo uinfo = it.next();
						acbi.updateView(uinfo);//TODO:若当前显示的不是本用户信息，有多余的refresh,需要优化
					}
				}
			}
			break;
			case UIService.UI_VIEW_CALL:{
				CallActivity av = UIService.getInstance().getCallActivity();
				if(av != null){
					av.updateView();//TODO:可选取单个用户进行更新
				}
			}
			break;
			case UIService.UI_VIEW_MAIN_FRAME:{
				MainFrame ab = UIService.getInstance().getMainFrame();
				if(ab != null){
					ab.checkRemindIconStatus();//更新ab
				}
			}
			break;
			default:
				break;
			}
		}
	}

}
