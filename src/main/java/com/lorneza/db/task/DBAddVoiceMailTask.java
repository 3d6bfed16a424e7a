/*
 * Saves one voice, picture or text message to the voice-mail table and adds a recent-chat row if
 * the message wasn't stored before. It then tells the UI to refresh. Both constructors copy the
 * given MsgInfo's fields into a new object, so later changes to the caller's object don't reach
 * the task. setType with TYPE_NOT_UPDATE suppresses the message-view refresh but not the
 * pending-count refresh.
 */
package com.lorneza.db.task;

import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIUpdateVoiceMailTask;
import com.syrotix.R;

public class DBAddVoiceMailTask implements Runnable {
	
	private MsgInfo mInfo = null;
	/**
	 * Passed to UIUpdateVoiceMailTask; stays false with the one-argument constructor.
	 */
	private boolean mStickBottom = false;
	private int mType = TYPE_DEFAULT;
	
	public static final int TYPE_DEFAULT = 1; //默认
	public static final int TYPE_NOT_UPDATE = 2; //不需要更新界面
	

	public DBAddVoiceMailTask(MsgInfo info) {
		
		mInfo = new MsgInfo();
		mInfo.type = info.type;
		mInfo.uid = info.uid;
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
	
	public DBAddVoiceMailTask(MsgInfo info, boolean stickBottom) {
		
		mInfo = new MsgInfo();
		mInfo.type = info.type;
		mInfo.uid = info.uid;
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
		
		mStickBottom = stickBottom;
	}
	
	public void setType(int type) {
		mType = type;
	}

	@Override
	public void run() {
		
		ProtoLog.log("DBAddVoiceMailTask.run, status=" + mInfo.status + ", fileStatus=" + mInfo.fileStatus + ", read=" + mInfo.read + ", mType=" + mType + ", file=" + mInfo.file);
		
		//查看数据库里面是否已经存在了
		String key = mInfo.uuid;
		// Existence is checked by uuid for text and by file for voice and pictures.
		if (mInfo.type != MsgInfo.MSG_TYPE_TEXT) {
			key = mInfo.file;
		}
		
		// Must be read before addVoiceMail, so it reflects whether the message existed before this
		// write.
		boolean hasVm = DBService.getInstance().getVMailTable().hasVoiceMail(key);
		
		//保存到DB
		DBService.getInstance().getVMailTable().addVoiceMail(mInfo);
		
		//如果之前没有数据
		if (!hasVm) {
			//更新最近聊天
			addOutLog();
		}
		
		//更新视图
		if (mType != TYPE_NOT_UPDATE) {
			UIUpdateVoiceMailTask task = new UIUpdateVoiceMailTask(mStickBottom);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null) {
				activity.runOnUiThread(task);
			}
		}
		
		//待处理动作数
		if (mInfo.dir != MsgInfo.CHAT_DIR_OUT) {
			// The pending-count refresh runs for every message that isn't outgoing.
			UIUpdateUnhandleMsgTask task = new UIUpdateUnhandleMsgTask();
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null) {
				activity.runOnUiThread(task);
			}
		}
	}
	
	/**
	 * Follows the same row rules as the batch import, but with a fixed unread increment of 1,
	 * addOutLog called without a count and updateUnread given false.
	 */
	private void addOutLog() {
		Context context = TopcallApplication.context();
		
		//更新最近聊天
		OutLogInfo olInfo = new OutLogInfo();
		olInfo.uid = mInfo.uid;
		olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
		
		switch (mInfo.type) {
			case MsgInfo.MSG_TYPE_VM:
				olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
				olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
				break;
			case MsgInfo.MSG_TYPE_PIC:
				olInfo.subtype = OutLogInfo.SUB_TYPE_PIC;
				olInfo.msg = context.getResources().getString(R.string.str_picture);
				break;
			case MsgInfo.MSG_TYPE_TEXT:
				olInfo.subtype = OutLogInfo.SUB_TYPE_TXT;
				olInfo.msg = mInfo.file;
				break;
			
			default:
				olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
				olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
		}
		
		olInfo.dir = mInfo.dir;
		olInfo.stamp = mInfo.sstamp;
		olInfo.unreadCnt = 1;
		
		OutLogInfo old = DBService.getInstance().getOutLogTable().getOutLogInfo(mInfo.uid);
		if (old == null) {
			DBService.getInstance().getOutLogTable().addOutLog(olInfo);
		} else {
			// An existing row newer than this message is kept; only its unread count is touched,
			// and only for incoming messages.
			if (old.stamp > mInfo.sstamp) {
				if (mInfo.dir == MsgInfo.CHAT_DIR_IN) {
					DBService.getInstance().getOutLogTable().updateUnread(olInfo, false);
				}
			} else {
				DBService.getInstance().getOutLogTable().addOutLog(olInfo);
			}
		}
	}
	
}
