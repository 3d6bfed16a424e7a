/*
 * Reacts to a change in a group's membership. run reads the current view id. On the group log view
 * it hands the change list and gid to the group log activity. On the main frame it refreshes the
 * call log fragment. Other views are ignored.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.group.GroupMemberChangeInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class UIGroupMemberChangeTask implements Runnable {
	private long mGid = 0;
	private long mSstamp = 0;
	private ArrayList<Integer> mAdds = new ArrayList<Integer>();
	private ArrayList<Integer> mDels = new ArrayList<Integer>();
	private ArrayList<GroupMemberChangeInfo> mChangeInfos = null;
	
	/**
	 * Keeps the caller's add and delete lists by reference and leaves mChangeInfos null, so on the
	 * group log view this form updates nothing; only the main-frame refresh applies.
	 */
	public UIGroupMemberChangeTask(long gid, long stamp, ArrayList<Integer> add, ArrayList<Integer> del){
		mGid = gid;
		mSstamp = stamp;
		mAdds = add;
		mDels = del;
	}
	/**
	 * Copies the change list, so the caller may reuse its own list after posting; a null argument
	 * throws NullPointerException here. mAdds and mDels keep their empty defaults.
	 */
	public UIGroupMemberChangeTask(ArrayList<GroupMemberChangeInfo> changeInfos, long gid){
		mChangeInfos = new ArrayList<GroupMemberChangeInfo>(changeInfos);
		mGid = gid;
	}
	
	@Override
	public void run() {
		ProtoLog.log("UIGroupMemberChangeTask.run");
		updateView();
	}
	
	private void updateView(){
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_GROUP_LOG:{
			GroupLogActivity gla = UIService.getInstance().getGroupLogActivity();
			if(gla != null){
				if(mChangeInfos != null)
					gla.addMemberInfos(mChangeInfos,mGid);
			}
			break;
		}
		case UIService.UI_VIEW_MAIN_FRAME:{
			MainFrame mf = UIService.getInstance().getMainFrame();
			if(mf != null){
				OutLogFragment cla = mf.getCallLogFragment();
				if(cla != null){
					cla.updateView();
				}
			}
			break;
		}
		default:
			break;
		}
	}

}
