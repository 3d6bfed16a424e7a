/*
 * Fetches a buddy's last reported location with one GET and forwards uid, latitude, longitude,
 * address and time to onBuddyLbsInfoRes. Any network or parsing error is only logged, so the
 * listener gets no call in that case.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

public class QueryBuddyLbsInfoTask extends HttpBaseTask {
	private HttpMgr	mLoginMgr				 = null;
	private int 		mUid				     = 0;

	public QueryBuddyLbsInfoTask(HttpMgr httpMgr, int uid) {
		super("QueryBuddyLbsInfoTask");
		mLoginMgr = httpMgr;
		mUid = uid;
	}

	@Override
	public void run() {
		super.run();
		
		String url = "https://api.accounts.example/lbsget.php?u=" + mUid;
		ProtoLog.log("QueryBuddyLbsInfoTask.run, url=" + url);
	    try {
		   HttpRequest.keepAlive(true);
		   String result = "";
		   result = HttpRequest.get(url)
				.connectTimeout(5 * 1000)
		        .readTimeout(5 * 1000)
		        .body();
		   ProtoLog.log("QueryBuddyLbsInfoTask.run, result=" + result);
		   JSONObjectWrapper jsonObj = new JSONObjectWrapper(result);
		   // The uid passed on is the one in the reply, not mUid.
		   int u = jsonObj.getInt("uid");
		   double lat = jsonObj.getDouble("lat");
		   double lot = jsonObj.getDouble("lot");
		   String addr = jsonObj.getString("addr");
		   String time = jsonObj.getString("time");
		
		   mLoginMgr.getSDK().getListener().onBuddyLbsInfoRes(u, lat, lot, addr, time);
	   }catch (Exception e) {
		   ProtoLog.error("QueryBuddyLbsInfoTask exception " + e.toString());
           }	   
	}
}
