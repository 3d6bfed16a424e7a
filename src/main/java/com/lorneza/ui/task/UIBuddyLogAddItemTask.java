/*
 * Builds a voice-mail item through setters. On run, it passes the item to the buddy history
 * screen's addVMailItem if that activity is registered. It checks no view id, only the activity
 * reference.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.protobase.ProtoLog;

public class UIBuddyLogAddItemTask implements Runnable{
	public final static int TYPE_OTHER = 1;
	public final static int TYPE_VOICE_MAIL = 2;
	private MsgInfo mVMInfo = null;
	/**
	 * Defaults to voice mail, so a task built without setType still adds the item; any other type
	 * makes run do nothing.
	 */
	private int mType = TYPE_VOICE_MAIL;
	public UIBuddyLogAddItemTask() {
		
	}
	/**
	 * Copies the fields into a new MsgInfo, so later changes to the caller's object do not reach
	 * the queued item; info must not be null.
	 */
	public void setVoiceMail(MsgInfo info) {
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
		mVMInfo.vid = info.vid;
		mVMInfo.uuid = info.uuid;
		mVMInfo.otherGid = info.otherGid;
	}
	public void setType(int type) {
		mType = type;
	}
	@Override
	public void run() {
		ProtoLog.log("UIBuddyLogAddItemTask.run, mType=" + mType);
		BuddyLogActivity activity = UIService.getInstance().getBuddyHistoryLogActivity();
		if(null != activity){
			switch (mType) {
			case TYPE_VOICE_MAIL:{
				activity.addVMailItem(mVMInfo);
			}
				break;
			default:
				break;
			}
		}
	}

}
