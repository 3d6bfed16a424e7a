/*
 * Sends a buddy invitation from one user to another as an HTTP GET and reports the outcome through
 * the SDK listener's onBuddyInviteRes. The constructor only stores the invite data. run builds the
 * query, checks connectivity, performs the request and parses the JSON reply. The offline check
 * and each caught exception report code 1 with the local clock as timestamp. A parsed reply
 * reports the server's code and values instead.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.http.util.UriConvert;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class AddBuddyByUidTask extends HttpBaseTask {
	/**
	 * Set once by the constructor and only read by run.
	 */
	private HttpMgr         mLoginMgr = null;
	private int             mMyUid    = 0;
	private String          mMyNick   = null;
	private int             mPeerUid  = 0;
	private String          mPeerNick = null;
	private int             mSource   = 0;
	private String          mMsg      = null;
	
	/**
	 * 构造函数
	 */
	public AddBuddyByUidTask(HttpMgr loginMgr, int myUid, String myNick, int peerUid, String peerNick, int source, String msg){
		
		super("AddBuddyByUidTask");
		
		mLoginMgr = loginMgr;
		mMyUid    = myUid;
		mMyNick   = myNick;
		mPeerUid  = peerUid;
		mPeerNick = peerNick;
		mSource   = source;
		mMsg      = msg;
	}
	
	@Override
	public void run() {
		
		super.run();
		
		String url = "https://accounts.example/inv.php" + "?mu=" + mMyUid + "&mn=" + UriConvert.chineseToUtf8String(mMyNick) +
		         "&pu=" + mPeerUid + "&pn=" + UriConvert.chineseToUtf8String(mPeerNick) + 
		         "&fm=" + mSource + "&msg=" + UriConvert.chineseToUtf8String(mMsg);
		ProtoLog.log("AddBuddyByUidTask.run url=" + url);
		
		// Checked before the request so an offline device gets an immediate code 1 instead of
		// waiting out the 5-second timeouts. No retry is queued on this path, unlike the password
		// and city-message tasks.
		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
			mLoginMgr.getSDK().getListener().onBuddyInviteRes(1,
																mPeerUid,
																mPeerNick, 
																mSource, 
																System.currentTimeMillis());
			return;
		}
		
		try {
			
			HttpRequest.keepAlive(true);			
			String result = HttpRequest.get(url).readTimeout(5000).connectTimeout(5000).body();
			ProtoLog.log("AddBuddyByUidTask.run, result=" + result);
			
			JSONObjectWrapper object = new JSONObjectWrapper(result);
			
			// On success the peer uid reported comes from the reply, not from mPeerUid, while the
			// nick and source are echoed from the request.
			int peerUid = object.getInt("peer");
			int rescode = object.getInt("rescode");
			// Both 200 and 0 count as success and are reported as 0; any other code passes through
			// unchanged, e.g. 403 stays 403.
			if (rescode == 200 || rescode == 0) {
				rescode = 0;
			}

			// The timestamp is read as an int and widened to long, so the server value is kept
			// as-is. The failure paths use local milliseconds instead.
			long stamp = object.getInt("ts");
			mLoginMgr.getSDK().getListener().onBuddyInviteRes(rescode, peerUid, mPeerNick, mSource, stamp);

		} catch (HttpRequest.HttpRequestException e) {
			// A transport failure, such as a connect or read timeout, is reported without logging,
			// while other exceptions are logged first.
			mLoginMgr.getSDK().getListener().onBuddyInviteRes(1, 
																mPeerUid, 
																mPeerNick, 
																mSource, 
																System.currentTimeMillis());
		} catch (Exception e) {
			ProtoLog.log("AddBuddyByUidTask.run, e:" + e.toString());
			/*其他错误*/
			mLoginMgr.getSDK().getListener().onBuddyInviteRes(1, 
																mPeerUid,
																mPeerNick, 
																mSource, 
																System.currentTimeMillis());
		}
	}
}
