/*
 * Sends a group card (group id, name, member count, stamp, uuid) from mMyUid to one peer through
 * the login manager's message box once a network and a logged-in session are available. run
 * re-posts itself to ProtoLPWorker every 3000 ms while offline and reports through
 * onSendGroupCardRes with code 0 after sending or 100 after giving up.
 */
package com.lorneza.login.task;

import com.lorneza.group.proto.PSendGroupCard;
import com.lorneza.login.LoginMgr;
import com.lorneza.login.LoginSDK;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;

/**
 * 发送群名片信息
 *
 */
public class SendGroupCardTask extends HttpBaseTask {
	private LoginMgr mLoginMgr = null;
	/**
	 * Only offline runs count; the check comes before the increment, so runs seeing 0 through 3
	 * re-post and the fifth offline run reports code 100.
	 */
	int mRetries = 0;
	private int mMyUid = 0;
	private int mPeer = 0;
	private int mMembers = 0;
	private long mGid;
	private long mStamp = 0;
	private String mName = "";
	private String mUuid = "";
	
	public SendGroupCardTask(LoginMgr mgr, int myUid, int peer, int members, long gid, long sstamp, String nick, String uuid) {
		super("SendGroupCardTask");
		mLoginMgr = mgr;
		mPeer = peer;
		mMembers = members;
		mGid = gid;
		if (nick != null) {
			mName = nick;
		}
		mStamp = sstamp;
		mUuid = uuid;
		mMyUid = myUid;
	}
	
	public void run() {
		super.run();
		ProtoLog.log("SendGroupCardTask.run, sender=, reciver=" + mPeer + ", gid=" + mGid + ", nick=" + mName);
		int net = NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext());
		if ((net != ProtoConst.NetType.NET_NONE) && (mLoginMgr.getStatus() == LoginSDK.STATUS_LOGINED)) {
			sendNotify();
		}
		else {
			if (mRetries <= 3) {
				ProtoLPWorker.getInstance().post(this, 3000);
				mRetries++;
			}
			else {
				mLoginMgr.getSDK().getListener().onSendGroupCardRes(100, mPeer, mMembers, mGid, mStamp, mName, mUuid);
			}
		}
	}
	
	private void sendNotify() {
		PSendGroupCard pMsg = new PSendGroupCard();
		pMsg.sender = mMyUid;
		pMsg.receiver = mPeer;
		pMsg.members = mMembers;
		pMsg.gname = mName;
		pMsg.gid = mGid;
		pMsg.stamp = mStamp;
		pMsg.uuid = mUuid;
		// Takes the next message sequence number and advances it; the same seq keys the resender
		// entry and the msgbox send of the same bytes.
		int seq = mLoginMgr.getMsgSeq();
		mLoginMgr.setMsgSeq(seq + 1);
		byte[] buffer = pMsg.marshall();
		mLoginMgr.getResender().addItem(seq, buffer, buffer.length, 3, 604800000);
		mLoginMgr.sendMsgbox(mMyUid, mPeer, 6,  seq, 
				buffer);
		mLoginMgr.getSDK().getListener().onSendGroupCardRes(0, mPeer, mMembers, mGid, mStamp, mName, mUuid);
	}
}
