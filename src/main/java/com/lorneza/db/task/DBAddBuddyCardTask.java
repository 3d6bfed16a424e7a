/*
 * Records a received buddy card as a chat message and, for a card not seen before, as an entry in
 * the conversation list, then asks the foreground activity to refresh three views. The constructor
 * copies the card field by field, so later reassignments on the caller's object do not reach the
 * task. In run, the peer's message history is loaded into MsgLogService if needed, the card is
 * added there and then to the message table, and the out-log step runs only when the card's sstamp
 * was absent from the buddy card table.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIReceiveBuddyCardResTask;
import com.lorneza.ui.task.UIUpdateVoiceMailTask;
import com.lorneza.util.MsgInfoHelper;
import com.lorneza.util.OutLogInfoHelper;

import java.util.HashMap;

public class DBAddBuddyCardTask implements Runnable 
{
	private ProtoBuddyCardInfo mInfo = null;
	private boolean mStickBottom = false;
	
	public DBAddBuddyCardTask(ProtoBuddyCardInfo info) 
	{ 
		mInfo = new ProtoBuddyCardInfo();
		mInfo.uid = info.uid;
		mInfo.dir = info.dir;
		mInfo.sstamp = info.sstamp;
		mInfo.lstamp = info.lstamp;
		mInfo.read = info.read;
		mInfo.status = info.status;
		mInfo.peer = info.peer;
		mInfo.nick = info.nick;
		mInfo.uuid = info.uuid;
	}
	
	@Override
	public void run() 
	{
		ProtoLog.log("DBAddBuddyCardTask.run, peer=" + mInfo.peer + ", content_uid=" + mInfo.uid + 
				", content_nick=" + mInfo.nick + ", read=" + mInfo.read);
		
		// Read before anything is written in this run; a card whose sstamp is already known is
		// still stored as a message but leaves the out-log alone.
		boolean hasBC = DBService.getInstance().getBuddyCardTable().hasBuddyCard(mInfo.sstamp);
		
		MsgInfo msg = card2MsgInfo();
		// The peer's stored messages are pushed into MsgLogService before onMsgAdd, so the cache
		// holds them when the card is added; onMsgAdd's result is handed to addMsg as its second
		// argument.
		if (MsgLogService.getInstance().hasLoadMsg(msg.uid) == false)
		{
			HashMap<String, MsgInfo> msgs =
				DBService.getInstance().getMsgTable().loadMsgs(msg.uid);
			MsgLogService.getInstance().onMsgsLoad(msgs, msg.uid);
		}

		boolean old = MsgLogService.getInstance().onMsgAdd(msg);
		DBService.getInstance().getMsgTable().addMsg(msg, old);
		if (hasBC == false)
		{
			addOutLog(mInfo);
		}
		
		// 更新通知
		UIUpdateVoiceMailTask task = new UIUpdateVoiceMailTask(mStickBottom);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
			activity.runOnUiThread(task);
		
		// Each UI task re-reads the active activity, so a task is skipped only if none is active
		// at that moment.
		UIUpdateUnhandleMsgTask task2 = new UIUpdateUnhandleMsgTask();
		BaseActivity activity2 = UIService.getInstance().getActiveActivity();
		if (activity2 != null)
			activity2.runOnUiThread(task2);
		
		activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIReceiveBuddyCardResTask UItask = new UIReceiveBuddyCardResTask(mInfo.uid);
			activity.runOnUiThread(UItask);
		}
	}
	/**
	 * The conversation is keyed by the peer, while the card's own uid goes to otherUid and its
	 * nick travels in the file field.
	 */
	private MsgInfo card2MsgInfo()
	{
		MsgInfo ret = new MsgInfo();
		
		ret.uid = mInfo.peer;
		ret.otherUid = mInfo.uid;
		ret.dir = mInfo.dir;
		ret.type = MsgInfoHelper.MSG_TYPE_BUDDY_CARD;
		ret.uuid = mInfo.uuid;
		ret.sstamp = mInfo.sstamp;
		ret.lstamp = mInfo.lstamp;
		ret.file = mInfo.nick;
		ret.status = mInfo.status;
		ret.read = mInfo.read;
		
		return ret;
	}
	
	/**
	 * Writes the entry when none exists for that uid or when the stored one is strictly older,
	 * e.g. stored stamp 100 with sstamp 100 keeps it, sstamp 101 replaces it.
	 */
	private void addOutLog(ProtoBuddyCardInfo bc) {
		OutLogInfo olInfo = OutLogInfoHelper.buddyCard2OutLog(
				TopcallApplication.context(), bc);
		
		OutLogInfo old = DBService.getInstance().getOutLogTable().getOutLogInfo(olInfo.uid);
		
		if (null == old) {
			DBService.getInstance().getOutLogTable().addOutLog(olInfo, olInfo.unreadCnt);
		} else {
			if (old.stamp < bc.sstamp) {
				DBService.getInstance().getOutLogTable().addOutLog(olInfo, olInfo.unreadCnt);
			}
		}
	}
}
