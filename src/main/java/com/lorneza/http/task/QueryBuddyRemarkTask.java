/*
 * Looks up the remark one user has set for a peer with a single GET and passes the reply's uid and
 * remark text to onQueryBuddyRemarkRes.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

public class QueryBuddyRemarkTask extends HttpBaseTask{
	
	private int  mMyUid           = 0;
	private int  mPeerUid         = 0;
	private HttpMgr mHttpMgr      = null;

	public QueryBuddyRemarkTask(HttpMgr httpMgr, int myUid, int peerUid) {
		super("QueryBuddyRemarkTask");
		mHttpMgr = httpMgr;
		mMyUid   = myUid;
		mPeerUid = peerUid;		
	}

	@Override
	public void run() {
		super.run();
		
		// Both uids go into the query string as plain decimal numbers.
		String url = "https://api.accounts.example/getremark.php?u=" + mMyUid + "&peer=" + mPeerUid;
		ProtoLog.log("QueryBuddyRemarkTask.run, url=" + url);
		
		try {
			HttpRequest.keepAlive(true);
			String result = "";
			result = HttpRequest.get(url)
					.connectTimeout(5 * 1000)
					.readTimeout(5 * 1000)
					.body();
			ProtoLog.log("QueryBuddyRemarkTask.run, result=" + result);
			JSONObjectWrapper jsonObj = new JSONObjectWrapper(result);
			if(null != jsonObj) {
				int u = jsonObj.getInt("uid");
				String remark = jsonObj.getString("remark");
				// The listener is called only after a parsed reply; network or JSON errors are
				// logged and produce no callback.
				mHttpMgr.getSDK().getListener().onQueryBuddyRemarkRes(u, remark);
			}
		} catch(Exception e) {
			ProtoLog.log("QueryBuddyRemarkTask.run, exception=" + e.toString());
		}
	}
	
}
