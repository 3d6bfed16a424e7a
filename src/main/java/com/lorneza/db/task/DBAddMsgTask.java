/*
 * Stores one personal chat message and keeps the message cache, the contact's summary row and the
 * on-screen unread count in step, optionally sending the message on. run loads the contact's
 * stored messages into the cache on first use and checks whether this message is already known. It
 * then adds the message to both the cache and the table. Only for a new message does it rewrite
 * the summary row and post the unread total. Text messages and group cards are sent when
 * setSendMsg(true) was called before run.
 */
package com.lorneza.db.task;

import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIRefreshOutLogTask;
import com.lorneza.util.AnimIconHepler;
import com.lorneza.util.MsgInfoHelper;
import com.syrotix.R;

import java.util.HashMap;

public class DBAddMsgTask implements Runnable {

	private MsgInfo mMsgInfo = null;
	private boolean mSendMsg = false;
	
	/**
	 * Builds its own MsgInfo from the listed fields, so changes the caller makes afterwards do not
	 * reach the stored message. Fields not listed stay at their defaults.
	 */
	public DBAddMsgTask(MsgInfo msg)
	{
		mMsgInfo = new MsgInfo();
		mMsgInfo.uid = msg.uid;
		mMsgInfo.dir = msg.dir;
		mMsgInfo.duration = msg.duration;
		mMsgInfo.file = msg.file;
		mMsgInfo.fileStatus = msg.fileStatus;
		mMsgInfo.lstamp = msg.lstamp;
		mMsgInfo.otherUid = msg.otherUid;
		mMsgInfo.read = msg.read;
		mMsgInfo.size = msg.size;
		mMsgInfo.sstamp = msg.sstamp;
		mMsgInfo.status = msg.status;
		mMsgInfo.tx = msg.tx;
		mMsgInfo.type = msg.type;
		mMsgInfo.uuid = msg.uuid;
		mMsgInfo.vid = msg.vid;
		mMsgInfo.otherGid = msg.otherGid;
	}
	
	public void setSendMsg(boolean val)
	{
		mSendMsg = val;
	}
	
	@Override
	public void run() {
		
		if (mMsgInfo == null || mMsgInfo.uid == 0) 
		{
			return;
		}
		
		ProtoLog.log("DBAddMsgTask.run, uid=" + mMsgInfo.uid + ", type=" + mMsgInfo.type 
				+ ", status=" + mMsgInfo.status + ", fileStatus=" +  mMsgInfo.fileStatus 
				+ ", read=" + mMsgInfo.read + ", content=" + mMsgInfo.file + ", uuid=" + mMsgInfo.uuid
				+ ", startTs=" + System.currentTimeMillis());
		
		MsgInfo msg = mMsgInfo;
		if (msg != null && msg.uid != 0)
		{
			// Loading first lets the duplicate check below see messages that so far exist only in
			// the table.
			if (!MsgLogService.getInstance().hasLoadMsg(msg.uid) )
			{
				HashMap<String,MsgInfo> msgs = DBService.getInstance().getMsgTable().loadMsgs(msg.uid);
				MsgLogService.getInstance().onMsgsLoad(msgs, msg.uid);

			}
			
			// voice and image messages are keyed by file, the rest by uuid
			String key = msg.uuid;
            if (msg.type == MsgInfo.MSG_TYPE_VM || msg.type == MsgInfo.MSG_TYPE_PIC)
            {
                key = msg.file;
            }
			
			// Taken before onMsgAdd, so a repeat of an earlier message skips the summary and badge
			// update.
			boolean hasVm =  MsgLogService.getInstance().hasMsg(key, msg.uid);
			
	        boolean old = MsgLogService.getInstance().onMsgAdd(msg);
			
	        DBService.getInstance().getMsgTable().addMsg(msg, old);
	        
	        if (!hasVm)
	        {
	        	addOutLog(msg);
		        // Read after addOutLog writes the summary row, then carried to the UI task.
		        int unreadCnt = DBService.getInstance().getAllUnHandledCount();

		        BaseActivity activity = UIService.getInstance().getActiveActivity();
		        if (activity != null)
		        {
		            UIRefreshOutLogTask task = new UIRefreshOutLogTask();
		            task.setUnread(unreadCnt);
		            activity.runOnUiThread(task);
		        }
	        }
			if (mSendMsg)
			{
				switch (mMsgInfo.type)
				{
					case MsgInfo.MSG_TYPE_TEXT:
						LoginService.getInstance().sendMsgText(mMsgInfo);
						break;
					// A group card passes the recipient uid together with the group id, size,
					// stamp, file and uuid to the send call.
					case MsgInfoHelper.MSG_TYPE_GROUP_CARD:
						LoginService.getInstance().sendGroupCard(mMsgInfo.uid, mMsgInfo.size, mMsgInfo.otherGid, mMsgInfo.sstamp, mMsgInfo.file, mMsgInfo.uuid);
						break;
					default:
						break;
				}
			}
		}
		
		ProtoLog.log("DBAddMsgTask.run, stopTs=" + System.currentTimeMillis());
		
	} // end run
	
	/**
	 * Builds the contact's summary row, with the message type choosing the subtype and preview
	 * text. Text bodies have animated icon codes turned into display text, and group cards show
	 * the buddy card label. Any other type shows the voice mail label.
	 */
	private void addOutLog(MsgInfo msgInfo) {
		
		Context context = TopcallApplication.context();
		
		OutLogInfo olInfo = new OutLogInfo();
        
        olInfo.uid = msgInfo.uid;
        olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
        
        switch(msgInfo.type)
        {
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
        	olInfo.msg = msgInfo.file;
        	if (AnimIconHepler.isAnimIcon(olInfo.msg))
        	{
        		olInfo.msg = AnimIconHepler.animIconToString(olInfo.msg);
        	}
        	break;
        case MsgInfoHelper.MSG_TYPE_GROUP_CARD:
        	olInfo.subtype = OutLogInfo.SUB_TYPE_BUDDY_CARD;
        	olInfo.msg = context.getResources().getString(R.string.str_buddy_card);
        	break;
        default:
            olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        }
        olInfo.dir = msgInfo.dir;
        olInfo.stamp = msgInfo.sstamp;
        olInfo.unreadCnt = 1;
        
        OutLogInfo old = DBService.getInstance().getOutLogTable().getOutLogInfo(msgInfo.uid);
        if (old == null)
        {
            DBService.getInstance().getOutLogTable().addOutLog(olInfo);
        }
        else
        {
            // The stored stamp is compared with the message's own stamp. Example: with a stored
            // 2000, an incoming message at 1500 only bumps the unread count. A message at 2500 or
            // 2000 writes the new row. An older outgoing message leaves the row as it is.
            if (old.stamp > msgInfo.sstamp)
            {
                if (msgInfo.dir == MsgInfo.CHAT_DIR_IN)
                {
                    DBService.getInstance().getOutLogTable().updateUnread(olInfo, false);
                }
            }
            else 
            {
                DBService.getInstance().getOutLogTable().addOutLog(olInfo);
            }
        }
		
	} // end addOutLog
}
