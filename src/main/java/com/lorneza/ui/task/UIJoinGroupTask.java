/*
 * Delivers a join-group result to the group log activity or the public group info activity,
 * whichever view is current. A gid of 0 skips everything, including the log line.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.PubGroupInfoActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIJoinGroupTask implements Runnable {
	private int mRes = 0;
	private long mGid = 0;
	
	/**
	 * The constructor takes gid before res, while both screens below receive res first.
	 */
	public UIJoinGroupTask(long gid, int res) {
		mGid = gid;
		mRes = res;
	}

	@Override
	public void run() {
		if(mGid != 0){
			ProtoLog.log("UIJoinGroupTask.run, res=" + mRes + ", gid=" + mGid);
			
			int viewId = UIService.getInstance().getViewId();
			switch(viewId){
			case UIService.UI_VIEW_GROUP_LOG:{
				GroupLogActivity glA = UIService.getInstance().getGroupLogActivity();
				if(glA != null){
					glA.onJoinGroupRes(mRes, mGid);
				}
				break;
			}
			case UIService.UI_VIEW_PUB_GROUP_INFO:{
				PubGroupInfoActivity pgia = UIService.getInstance().getPubGroupInfoActivity();
				if(pgia != null){
					pgia.onJoinGroupRes(mRes, mGid);
				}
				break;
			}
			default:
				break;
			}
		}
	}

}
