/*
 * Carries a session test result to the worker thread and delivers it through onTestSession. The
 * constructor takes ip and port before sid, while onTestSession takes sid before ip and port, so
 * the call in run reorders them.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;
import com.lorneza.protobase.ProtoLog;

public class TestSessResultTask extends MNetTask {
	
	private MNetMgr mMgr = null;
	private int mRes = 0;
	private long mStamp = 0;
	private int mPeer = 0;
	private String mStrIP = null;
	private short mPort = 0;
	private int mSid = 0;
	private int mType = 0;
	private int mUsers = 0;
	
	public TestSessResultTask(MNetMgr mgr,int res, long stamp, int peer,String ip,
			short port,int sid, int type, int users) {
		super("TestSessTask");
		mMgr = mgr;
		mRes = res;
		mStamp = stamp;
		mPeer = peer;
		mStrIP = ip;
		mPort = port;
		mSid = sid;
		mType = type;
		mUsers = users;
	}
	
	public void run() {
		super.run();
		
		ProtoLog.log("TestSessTask.run, ip=" + mStrIP + ", sid=" + mSid);
		mMgr.getListener().onTestSession(mRes,mStamp,mPeer,mSid,mStrIP,mPort, mType, mUsers);
	}

}
