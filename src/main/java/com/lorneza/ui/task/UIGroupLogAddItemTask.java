/*
 * Adds a voice-mail or group-call entry to the group log screen. The caller fills the task through
 * setVoiceMail and setType before posting it. run then takes the group log activity, whatever view
 * id is current, and dispatches on the type.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.protobase.ProtoLog;

public class UIGroupLogAddItemTask implements Runnable {
	public static final int TYPE_OTHER = 1;
	public static final int TYPE_VOICE_MAIL = 2;
	public static final int TYPE_GCALL = 3;
	
	private GrpMsgInfo mVMInfo = null;
	/**
	 * Stays voice mail unless setType is called.
	 */
	private int mType = TYPE_VOICE_MAIL;
	
	/**
	 * Copies the message field by field into a new object, so later changes to mi do not reach the
	 * entry that is shown. If this is never called, run hands null to the screen.
	 */
	public void setVoiceMail(GrpMsgInfo mi){
		mVMInfo = new GrpMsgInfo();
		mVMInfo.type = mi.type;
		mVMInfo.gid = mi.gid;
		mVMInfo.sender = mi.sender;
		mVMInfo.dir = mi.dir;
		mVMInfo.duration = mi.duration;
		mVMInfo.file = mi.file;
		mVMInfo.status = mi.status;
		mVMInfo.fileStatus = mi.fileStatus;
		mVMInfo.sstamp = mi.sstamp;
		mVMInfo.lstamp = mi.lstamp;
		mVMInfo.size = mi.size;
		mVMInfo.read = mi.read;
		mVMInfo.type  = mi.type;
		mVMInfo.vid = mi.vid;
		mVMInfo.uuid = mi.uuid;
	}
	
	public void setType(int type){
		mType = type;
	}
	@Override
	public void run() {
		ProtoLog.log("UIGroupLogAddItemTask.run, mType=" + mType);
		GroupLogActivity gla = UIService.getInstance().getGroupLogActivity();
		if(gla != null){
			switch(mType){
			case TYPE_VOICE_MAIL:{
				gla.addVMailItem(mVMInfo);
				break;
			}
			case TYPE_GCALL:{
				gla.addMsgGCall(mVMInfo);
				break;
			}
			// TYPE_OTHER and any unknown type land here and add nothing.
			default:
				break;
			}
		}
	}
}
