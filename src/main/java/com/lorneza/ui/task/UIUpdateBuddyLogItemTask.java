/*
 * Pushes one updated voice mail entry to the buddy history log screen. The caller stores a copy
 * with setVoiceMail and may change the type, and run forwards the copy if the activity exists,
 * whatever the current view.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.protobase.ProtoLog;

public class UIUpdateBuddyLogItemTask implements Runnable {

	public static final int TYPE_OTHER = 1;
	public static final int TYPE_VOICE_MAIL = 2;

	
	private MsgInfo mVMInfo = null;
	private int mType = TYPE_VOICE_MAIL;

	/**
	 * Builds a new object field by field so later edits to the caller's instance do not reach the
	 * task; a null argument throws NullPointerException.
	 */
	public void setVoiceMail(MsgInfo info){
		mVMInfo = new MsgInfo();
		mVMInfo.type = info.type;
		mVMInfo.uid = info.uid;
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
		mVMInfo.otherGid = info.otherGid;
		mVMInfo.otherUid = info.otherUid;
	}
	
	public void setType(int type){
		mType = type;
	}
	
	@Override
	public void run() {
		ProtoLog.log("UIUpdateBuddyLogItemTask.run, mType="+mType);
		BuddyLogActivity gla = UIService.getInstance().getBuddyHistoryLogActivity();
		if(gla != null){
			switch(mType){
			case TYPE_VOICE_MAIL:
				// If setVoiceMail was never called, null is passed here, since voice mail is the
				// default type.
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
