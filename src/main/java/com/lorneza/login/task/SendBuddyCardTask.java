/*
 * Sends a buddy card (a contact's uid and nick) to a peer through the login manager's message box,
 * once the device has network and the manager is logged in. Until then, the task reposts itself on
 * ProtoLPWorker every second and gives up after a bounded number of tries with code 100. On
 * sending, it takes the next message sequence number, registers the marshalled packet with the
 * resender, sends it, and reports code 0.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.LoginSDK;
import com.lorneza.login.proto.PMsgItem;
import com.lorneza.login.proto.PSendBuddyCard;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;

public class SendBuddyCardTask  extends HttpBaseTask {
	private LoginMgr mLoginMgr = null;
	/**
	 * Counts the one-second reposts made while offline or logged out.
	 */
	int mRetries = 0;
    private ProtoBuddyCardInfo info = new ProtoBuddyCardInfo();
    private int mMyUid = 0;

	public SendBuddyCardTask(LoginMgr mgr, int myUid,int peer,int uid,String nick,long sstamp, String uuid) {
        super("SendBuddyCardTask");
		mLoginMgr = mgr;
        info.peer = peer;
        info.uid = uid;
        info.nick = nick;
        info.sstamp = sstamp;
        info.uuid = uuid;
        info.dir = ProtoBuddyCardInfo.CHAT_DIR_OUT;
        mMyUid = myUid;
	}

	public void run() {
		super.run();
		ProtoLog.log("SendBuddyCardTask.run, sender=, reciver=" + info.peer + ", uid=" + info.uid +", nick=" + info.nick);
		// Both a network connection and the logged-in status are required. If either fails, the
		// task waits, and mRetries is checked before it is incremented, so values 0 to 3 allow
		// four reposts, and the fifth blocked run reports code 100.
		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) != ProtoConst.NetType.NET_NONE && mLoginMgr.getStatus() == LoginSDK.STATUS_LOGINED) {
            sendNotify();
		} else if (mRetries <= 3) {
			ProtoLPWorker.getInstance().post(this, 1000);
			mRetries = mRetries + 1;
		} else {
			mLoginMgr.getSDK().getListener().onSendBuddyCard((short) 100, info);
		}
	}

    private void sendNotify() {
        PSendBuddyCard req = new PSendBuddyCard();
        req.sender = mMyUid;
        req.receiver = info.peer;
		req.nick = info.nick;
		req.uid = info.uid;

		// Reads and advances the manager's shared sequence counter, so each card uses a distinct
		// sequence number as the resender key and msgbox sequence.
		int seq = mLoginMgr.getMsgSeq();
		mLoginMgr.setMsgSeq(seq + 1);
        byte[] buf = req.marshall();
        // Registered with the resender before sending, keyed by seq with the same bytes that are
        // sent next.
        mLoginMgr.getResender().addItem(seq, buf, buf.length, 3, 604800000);
        mLoginMgr.sendMsgbox(mMyUid, info.peer, PMsgItem.MSG_TYPE_BUDDY_CARD, seq, buf);
        // Code 0 is reported right after handing the packet to the message box, without waiting
        // for any reply from the peer.
        mLoginMgr.getSDK().getListener().onSendBuddyCard((short) 0, info);
    }
}
