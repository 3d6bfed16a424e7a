/*
 * After a group list response, asks the group list activity to reload when its view is current.
 * Any other view, or a missing activity, does nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupListActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIGrpGetListResTask implements Runnable {
	private int mRes = 0;
	private int mUid = 0;
	private long[] mAdds = null;
	private long[] mDels = null;
	
	public UIGrpGetListResTask(int res, int uid, long[] adds, long[] dels) {
		super();
		mRes = res;
		mUid = uid;
		mAdds = adds;
		mDels = dels;
	}

	@Override
	public void run() {
		ProtoLog.log("UIGrpGetListResTask.run");
		
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_GROUP_LIST:{
			GroupListActivity glA = UIService.getInstance().getGroupListActivity();
			if(glA != null){
				// updateGroups takes no arguments, so the result code, uid and the added and
				// removed gid arrays held by this task are not passed on.
				glA.updateGroups();
			}
			break;
		}
		default:
			break;
		}
	}

}
