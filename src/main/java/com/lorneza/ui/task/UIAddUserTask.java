/*
 * Adds a user to the call screen, but only if the call view is current when the task runs and the
 * uid is non-zero.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

public class UIAddUserTask implements Runnable{

	private ProtoUInfo mUInfo= null;

	public UIAddUserTask(final int uid){
		// The lookup happens when the task is built, not when it runs. An unknown uid gets a blank
		// record that carries just the uid.
		mUInfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if(mUInfo == null)
		{
			mUInfo = new ProtoUInfo();
			mUInfo.uid = uid;
		}
	}
	
	public UIAddUserTask(final ProtoUInfo uinfo){
		mUInfo = uinfo;
	}

	@Override
	public void run() {
		ProtoLog.log("UIAddUserTask.run");
		if(mUInfo != null && mUInfo.uid != 0)
		{
			int view = UIService.getInstance().getViewId();
			ProtoLog.log("UIAddUserTask.run, view=" + view + ", uid=" + mUInfo.uid);
			switch(view){
				case UIService.UI_VIEW_CALL: // call
					UIService.getInstance().getCallActivity().addUInfo(0, mUInfo.uid);
					break;
			}
		}
	}
}
