/*
 * Shows a group call invitation on the main frame or the group log screen, whichever is current.
 * The two constructors give two modes: one stores the group id, caller uid, name and user count,
 * and the other copies a GrpMsgInfo. On the group log screen, run prefers the copied message when
 * present. On the main frame, the call log fragment redraws and the home tab's unhandled number
 * refreshes, without using the task's data.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.msg.GrpMsgInfo;

public class UIGCallInviteReqTask implements Runnable{
	private int mCaller = 0;
	private long mGid = 0;
	private String mGName = null;
	private int mUsers = 0;
	private GrpMsgInfo mGrpMsgInfo = null;
	public UIGCallInviteReqTask(long gid, int uid, String gname, int users) {
		mCaller = uid;
		mGid = gid;
		mGName = gname;
		mUsers = users;
	}
	/**
	 * Copies the message field by field into a fresh GrpMsgInfo, so changes to msg after queuing
	 * do not alter what run delivers; msg must not be null.
	 */
	public UIGCallInviteReqTask(GrpMsgInfo msg) {
		mGrpMsgInfo = new GrpMsgInfo();
		mGrpMsgInfo.gid = msg.gid;
		mGrpMsgInfo.otherGid = msg.otherGid;
		mGrpMsgInfo.sender = msg.sender;
		mGrpMsgInfo.dir = msg.dir;
		mGrpMsgInfo.duration = msg.duration;
		mGrpMsgInfo.file = msg.file;
		mGrpMsgInfo.fileStatus = msg.fileStatus;
		mGrpMsgInfo.lstamp = msg.lstamp;
		mGrpMsgInfo.otherUid = msg.otherUid ;
		mGrpMsgInfo.read  = msg.read;
		mGrpMsgInfo.size =msg.size; 
		mGrpMsgInfo.sstamp = msg.sstamp;
		mGrpMsgInfo.status = msg.status;
		mGrpMsgInfo.tx = msg.tx;
		mGrpMsgInfo.type = msg.type;
		mGrpMsgInfo.uuid = msg.uuid;
		mGrpMsgInfo.vid = msg.vid;
	}
	@Override
	public void run() {
		int viewId = UIService.getInstance().getViewId();
		switch (viewId) {
		case UIService.UI_VIEW_MAIN_FRAME: { // main frame view
			MainFrame mainFrame = UIService.getInstance().getMainFrame();
			if (null != mainFrame) {
				OutLogFragment fragment = mainFrame.getCallLogFragment();
				if (null != fragment) {
					fragment.updateView();
				}
				// call log tab
				mainFrame.refreshTabUnhandledNumber(MainFrame.TAB_ITEM_HOME);
			}
		}
			break;
		case UIService.UI_VIEW_GROUP_LOG: { // group log view
			GroupLogActivity activity = UIService.getInstance().getGroupLogActivity();
			if(null != activity) {
				if(null != mGrpMsgInfo){
					// In message mode, the copied message's size is passed where the other mode
					// passes the user count.
					activity.updateGroupInv(mGrpMsgInfo.gid, mGrpMsgInfo.size);
					activity.addMsgGCall(mGrpMsgInfo);
				}else
					activity.updateGroupInv(mGid, mUsers);
			}
		}
			break;
		default:
			break;
		}
	}

}
