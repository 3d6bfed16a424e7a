/*
 * Pushes one updated group voice mail entry to the group log screen. setVoiceMail stores a copy,
 * setType may change the kind, and run forwards the copy only for the voice mail type.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.protobase.ProtoLog;

public class UIUpdateGroupLogItemTask implements Runnable {

	public static final int TYPE_OTHER = 1;
	public static final int TYPE_VOICE_MAIL = 2;

	
	private GrpMsgInfo mVMInfo = null;
	private int mType = TYPE_VOICE_MAIL;

	/**
	 * Builds a new object field by field, so later changes to the caller's instance are not seen;
	 * a null argument throws NullPointerException.
	 */
	public void setVoiceMail(GrpMsgInfo info){
		mVMInfo = new GrpMsgInfo();
		mVMInfo.type = info.type;
		mVMInfo.gid = info.gid;
		mVMInfo.sender = info.sender;
		mVMInfo.dir = info.dir;
		mVMInfo.duration = info.duration;
		mVMInfo.file = info.file;
		mVMInfo.status = info.status;
		mVMInfo.fileStatus = info.fileStatus;
		mVMInfo.sstamp = info.sstamp;
		mVMInfo.lstamp = info.lstamp;
		mVMInfo.size = info.size;
		mVMInfo.read = info.read;
		mVMInfo.type = info.type;
		mVMInfo.vid= info.vid;
		mVMInfo.uuid = info.uuid;
	}
	
	public void setType(int type){
		mType = type;
	}
	
	@Override
	public void run() {
		ProtoLog.log("UIUpdateGroupLogItemTask.run, mType="+mType);
		GroupLogActivity gla = UIService.getInstance().getGroupLogActivity();
		if(gla != null){
			switch(mType){
			case TYPE_VOICE_MAIL:
				gla.updateVMailItem(mVMInfo);
				break;
			case TYPE_OTHER:
				break;
			default:
				break;
			}
		}

	}

}
