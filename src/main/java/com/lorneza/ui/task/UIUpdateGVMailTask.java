/*
 * Refreshes screens after a group voice mail changes. In the group log view the history list is
 * reloaded, and in the main frame the call log fragment and the home tab's unhandled count are
 * refreshed; other views do nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.protobase.ProtoLog;

public class UIUpdateGVMailTask implements Runnable{
	private GrpMsgInfo mInfo = null;
	private boolean mStickBottom = false;
	
	/**
	 * Takes a field-by-field copy at construction, so later edits to the caller's object do not
	 * reach the task; a null info throws NullPointerException.
	 */
	public UIUpdateGVMailTask(GrpMsgInfo info, boolean stickBottom){
		mStickBottom = stickBottom;
		mInfo = new GrpMsgInfo();
		mInfo.gid = info.gid;
		mInfo.sender = info.sender;
		mInfo.dir = info.dir;
		mInfo.duration = info.duration;
		mInfo.file = info.file;
		mInfo.status = info.status;
		mInfo.fileStatus = info.fileStatus;
		mInfo.sstamp = info.sstamp;
		mInfo.lstamp =info.lstamp;
		mInfo.size = info.size;
		mInfo.read = info.read;
		mInfo.type = info.type;
		mInfo.vid= info.vid;
		mInfo.uuid = info.uuid;
	}
	
	@Override
	public void run() {

		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIUpdateGVMailTask.run, view="+view);
		switch(view){
		case UIService.UI_VIEW_GROUP_LOG:
			{
				GroupLogActivity gl = UIService.getInstance().getGroupLogActivity();
				if(gl!=null){
					 // The stickBottom flag from the constructor is passed through unchanged.
					 gl.refreshHistoryList(mStickBottom);
				}
			}
			break;
		case UIService.UI_VIEW_MAIN_FRAME:
			{
				MainFrame mainFrame = UIService.getInstance().getMainFrame();
				if(mainFrame!=null){
					OutLogFragment fragment = mainFrame.getCallLogFragment();
					if(fragment != null){
						fragment.updateView();
					}
					mainFrame.refreshTabUnhandledNumber(MainFrame.TAB_ITEM_HOME);
				}	 
			}
			break;
		default:
			break;
		
		}
	}

}
