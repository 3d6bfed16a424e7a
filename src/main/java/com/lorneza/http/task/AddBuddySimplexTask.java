/*
 * Adds a one-way buddy link by sending the user id, peer id, peer nick and source as a GET query.
 * The reply body is only logged. The listener's onBuddyAddRes is called only when building,
 * sending or reading the request throws, with code 1 and the peer uid.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.UriConvert;
import com.lorneza.protobase.ProtoLog;

/**
 * 单向添加好友
 * 
 */
public class AddBuddySimplexTask extends HttpBaseTask {
	private HttpMgr    mHttpMgr   = null;	
	private int        mMyUid     = 0; 
	private int        mPeerUid   = 0;
	private String     mNick      = null;
	private int        mSource    = 0;
	
	/**
	 * 构造函数
	 */
	public AddBuddySimplexTask(HttpMgr loginMgr,int myUid ,int peerUid, String nick, int source){
		super("AddBuddySimplexTask");
		
		mHttpMgr = loginMgr;
		
		mMyUid = myUid;
		
		mPeerUid = peerUid;
		
		mNick = nick;
		
		mSource = source;
	}
	
	@Override
	public void run() {
		
		super.run();
		
		String uri = "https://accounts.example/simplexadd.php" + "?u=" + mMyUid +//本人的userid
					 "&p=" + mPeerUid +//对方userid
					 "&pnick=" + UriConvert.chineseToUtf8String(mNick) +//对方用户昵称
					 "&from=" + mSource;//来源
		    
		ProtoLog.log("AddBuddySimplexTask.run uri " + uri);
	
		try{
			HttpRequest.keepAlive(true);
			// No status or body check follows, so any reply read without an exception ends the
			// task with no listener call, whatever its content.
			String result = HttpRequest.get(uri).readTimeout(5000).connectTimeout(5000).body();
			ProtoLog.log("AdBuddySimplexTask.run, result=" + result);
		}catch (Exception e) {
			ProtoLog.log("exception occured in AddBuddySimplexTask, e:" + e.toString());
			mHttpMgr.getSDK().getListener().onBuddyAddRes(1, mPeerUid);
		}
	}
}
