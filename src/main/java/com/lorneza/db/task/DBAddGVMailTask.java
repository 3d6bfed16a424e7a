/*
 * Stores one group message (voice mail, text, picture or another type) and keeps the group's
 * conversation-list entry and the UI in step. The constructor copies the incoming info field by
 * field into a new object, so later field changes on the caller's object do not reach the task.
 * run() checks whether the message is already stored, adds it, and only lets a message that was
 * new to the table touch the list entry. It then posts refresh tasks on the active activity, if
 * there is one. setType takes effect only if called before run().
 */
package com.lorneza.db.task;

import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIUpdateGVMailTask;
import com.syrotix.R;

public class DBAddGVMailTask implements Runnable{
	public static final int TYPE_DEFAULT = 1;
	/**
	 * Skips the message-view refresh in run(); the unread refresh for incoming messages still
	 * happens.
	 */
	public static final int TYPE_NOT_UPDATE = 2;
	private GrpMsgInfo mInfo = null;
	private boolean mStickBottom = false;
	private int mType = TYPE_DEFAULT;
	
	public DBAddGVMailTask(GrpMsgInfo info){
		mInfo = new GrpMsgInfo();
		mInfo.type = info.type;
		mInfo.gid = info.gid;
		mInfo.sender = info.sender;
		mInfo.dir = info.dir;
		mInfo.duration = info.duration;
		mInfo.file = info.file;
		mInfo.status = info.status;
		mInfo.fileStatus = info.fileStatus;
		mInfo.sstamp = info.sstamp;
		mInfo.lstamp = info.lstamp;
		mInfo.size = info.size;
		mInfo.read = info.read;
		mInfo.type = info.type;
		mInfo.vid = info.vid;
		mInfo.uuid = info.uuid;
		mInfo.tx = info.tx;
	}
	
	public void setType(int type){
		mType = type;
	}

	@Override
    public void run() {
		ProtoLog.log("DBAddGVMailTask.run, status="+mInfo.status+", fileStatus="+mInfo.fileStatus+", read="+mInfo.read+", mtype="+mType + ", file=" + mInfo.file);
    	
    	//check whether group voice mail has been received
		String key = mInfo.uuid;
		// Text messages are looked up by uuid and every other type by its file field. The check
		// runs before the insert so that a repeated delivery is recognized.
		if(mInfo.type != GrpMsgInfo.MSG_TYPE_TEXT){
			key = mInfo.file;
		}
		boolean hasVm = DBService.getInstance().getGVMailTable().hasGVMail(key);
		DBService.getInstance().getGVMailTable().addGVoiceMail(mInfo);
			
    	// Only a message not found before the insert updates the list entry.
    	if(!hasVm) {
    		addOutLog();
    	}
    	
		if(mType != TYPE_NOT_UPDATE){      
            UIUpdateGVMailTask task = new UIUpdateGVMailTask(mInfo,mStickBottom);
            BaseActivity activity = UIService.getInstance().getActiveActivity();
		    if(activity != null){
	            activity.runOnUiThread(task);
            }
		}
		
		// Any message that is not outgoing refreshes the unhandled-message view.
		if(mInfo.dir != GrpMsgInfo.CHAT_DIR_OUT){
	        UIUpdateUnhandleMsgTask task = new UIUpdateUnhandleMsgTask();
	        BaseActivity activity = UIService.getInstance().getActiveActivity();
		    if(activity != null){
	            activity.runOnUiThread(task);
            }
		}
    }
	
	private void addOutLog(){
		Context context = TopcallApplication.context();
		OutLogInfo olInfo = new OutLogInfo();
		olInfo.gid = mInfo.gid;
		
		olInfo.type = OutLogInfo.ITEM_TYPE_GROUP;
		// The subtype and preview text follow the message type; text shows its own content, and
		// unknown types are shown as voice mail.
		switch(mInfo.type){
	    case GrpMsgInfo.MSG_TYPE_VM:
	    	olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
	    	olInfo.msg = context.getResources().getString(R.string.str_voice_mail);	 
	    	break;
	    	
	    case GrpMsgInfo.MSG_TYPE_TEXT:
	    	olInfo.subtype = OutLogInfo.SUB_TYPE_TXT;
	    	olInfo.msg = mInfo.file;   	
	    	break;
	    	
	    case GrpMsgInfo.MSG_TYPE_PIC:
	    	olInfo.subtype = OutLogInfo.SUB_TYPE_PIC;
	    	olInfo.msg = context.getResources().getString(R.string.str_picture);   	
	    	break;
	    	
	    default:
	    	olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
	    	olInfo.msg = context.getResources().getString(R.string.str_voice_mail);	   
	    	break;
	    }

		olInfo.dir = mInfo.dir;
		olInfo.stamp = mInfo.sstamp;
		olInfo.unreadCnt = 1;
		
		// An equal or newer stamp replaces the entry. An older incoming message only goes to
		// updateUnread, and an older outgoing one changes nothing. For example, with a stored
		// stamp of 500, an incoming message stamped 400 keeps the entry and updates the unread
		// count.
		OutLogInfo old = DBService.getInstance().getGroupOutLogTable().getGroupOutLogInfo(mInfo.gid);
		if(old == null){
			DBService.getInstance().getGroupOutLogTable().addGroupOutLog(olInfo);
		}else if(old.stamp > olInfo.stamp){
			//older message: only update the unread count for incoming mail
			if(mInfo.dir == GrpMsgInfo.CHAT_DIR_IN){
				DBService.getInstance().getGroupOutLogTable().updateUnread(olInfo,false);
			}
		}else{
		    DBService.getInstance().getGroupOutLogTable().addGroupOutLog(olInfo);
		}
	}
}
