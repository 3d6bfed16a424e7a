/*
 * Records a call as a chat message and as the caller's conversation-list entry, then posts a
 * UIAddCallTask to the foreground activity. The constructor only stores the call's fields; run
 * builds a CallLogInfo that feeds addOutLog, and a MsgInfo through call2Msg that goes into
 * MsgLogService and the message table. Only an incoming missed call is marked new and unread.
 */
package com.lorneza.db.task;

import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.model.CallLogInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIAddCallTask;
import com.lorneza.util.MsgInfoHelper;
import com.syrotix.R;

import java.util.HashMap;
import java.util.UUID;

public class DBAddCallTask implements Runnable {
	private int mUid = 0;
	private int mType = 0;
	private int mDir = 0;
	private int mStatus = 0;
	private long mStamp = 0;
	private String mMsg = null;
	
	public DBAddCallTask(int uid, int type, int dir, 
			int status, long stamp, String msg)
	{
		mUid = uid;
		mType = type;
		mDir = dir;
		mStatus = status;
		mStamp = stamp;
		mMsg = msg;
	}
	
	@Override
	public void run() {
		ProtoLog.log("DBAddCallTask.run, " + "startTs=" + System.currentTimeMillis());
		CallLogInfo item = new CallLogInfo();
		
		item.uid = mUid;
		item.type = mType;
		item.dir = mDir;
		item.status = mStatus;
		item.stamp = mStamp;
		// Whole seconds from mStamp, in epoch milliseconds, to now: a call stamped 95,500 ms
		// earlier gives 95, so any delay before run adds to the duration. call2Msg reads the clock
		// again, so the two values can differ by a second.
		item.duration = (int)((System.currentTimeMillis() - mStamp) / 1000);
		item.msg = mMsg;
		if (mStatus == CallLogInfo.CHAT_STATUS_MISSED && mDir == CallLogInfo.CHAT_DIR_IN) {
			item.isNew = 1;
		} else {
			item.isNew = 0;
		}
		
		ProtoLog.log("DBAddCallTask.run, isNew=" + item.isNew + ", " + "uid=" + mUid + ", status=" + mStatus + ", stamp=" + mStamp);
		
		// 存入聊天记录
		MsgInfo msg = call2Msg();
		// The uid's stored messages are loaded into MsgLogService before onMsgAdd, and onMsgAdd's
		// result goes to addMsg as its second argument.
		if (MsgLogService.getInstance().hasLoadMsg(msg.uid) == false)
		{
			HashMap<String, MsgInfo> msgs =
				DBService.getInstance().getMsgTable().loadMsgs(msg.uid);
			MsgLogService.getInstance().onMsgsLoad(msgs, msg.uid);
		}

		boolean old = MsgLogService.getInstance().onMsgAdd(msg);
		DBService.getInstance().getMsgTable().addMsg(msg, old);
		// 存入OutLog表
		addOutLog(item);
		
		// 通知UI
		BaseActivity activity = UIService.getInstance().getActiveActivity();

		if (activity != null)
		{
			UIAddCallTask task = new UIAddCallTask(msg);
			activity.runOnUiThread(task);		
		}	
		ProtoLog.log("DBAddCallTask.run, " + "stopTs=" + System.currentTimeMillis());
	}
	
	private MsgInfo call2Msg()
	{
		MsgInfo ret = new MsgInfo();

		ret.uid = mUid;
		ret.type = MsgInfoHelper.MSG_TYPE_CALL;
		ret.dir = mDir;
		ret.duration = (int)((System.currentTimeMillis() - mStamp) / 1000);
		ret.sstamp = mStamp;
		// A random uuid is generated per run, so the message id is not derived from the call's
		// data.
		ret.uuid = UUID.randomUUID().toString();
		ret.status = mStatus;
		if (mStatus == CallLogInfo.CHAT_STATUS_MISSED && mDir == CallLogInfo.CHAT_DIR_IN) 
        {
			ret.read = MsgInfo.STATUS_NEW;
		} 
		else 
		{
			ret.read = MsgInfo.STATUS_READ;
		}
		ret.file = mMsg;
		
		return ret;
	}
	
	/**
	 * Builds a personal call entry; a uid of 0 returns early and writes nothing. Outgoing calls
	 * get the call-out text, incoming missed and done calls their own strings, and any other
	 * incoming status leaves msg unset.
	 */
	private void addOutLog(CallLogInfo cInfo) {
		Context context = TopcallApplication.context();
		OutLogInfo olInfo = new OutLogInfo();
		
		if (cInfo.uid != 0) {
			olInfo.uid = cInfo.uid;
			olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
			olInfo.subtype = OutLogInfo.SUB_TYPE_CALL;
			
			if (cInfo.dir == CallLogInfo.CHAT_DIR_OUT) {
				olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_out);
			} else {
				if (cInfo.status == CallLogInfo.CHAT_STATUS_MISSED ){
					olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_missed);
				} else if (cInfo.status == CallLogInfo.CHAT_STATUS_DONE){
					olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_in);
				}
			}
			olInfo.callStatus = cInfo.status;
			olInfo.dir = cInfo.dir;
			olInfo.stamp = cInfo.stamp;
			olInfo.unreadCnt = 1;

			
			// unreadCnt ends as 1 only for an incoming missed call, 0 otherwise.
			if (cInfo.dir == CallLogInfo.CHAT_DIR_IN
					&& cInfo.status == CallLogInfo.CHAT_STATUS_MISSED) {
				olInfo.unreadCnt = 1;
			} else {
				olInfo.unreadCnt = 0;
			}			
		} else {
			return;
		}
		
		// 如果已经有更新的消息，就不插入未读消息
		OutLogInfo old = DBService.getInstance().getOutLogTable().getOutLogInfo(cInfo.uid);
		if (null == old) {
			DBService.getInstance().getOutLogTable().addOutLog(olInfo, olInfo.unreadCnt);
		} else {		
			// A newer stored entry is kept, and an older incoming missed call only bumps its
			// unread count: stored 2000 with call stamp 1500 calls updateUnread. Equal stamps fall
			// to the else branch and overwrite.
			if (old.stamp > cInfo.stamp) {
				if (cInfo.dir == CallLogInfo.CHAT_DIR_IN
						&& cInfo.status == CallLogInfo.CHAT_STATUS_MISSED) {
					DBService.getInstance().getOutLogTable().updateUnread(olInfo, false);
				}
			} else {
				DBService.getInstance().getOutLogTable().addOutLog(olInfo, olInfo.unreadCnt);
			}
		}
	}

}
