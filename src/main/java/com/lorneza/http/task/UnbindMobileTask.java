/*
 * Posts a user id and cookie to an unbind endpoint, reads rescode and uid from the JSON reply, and
 * reports them to the SDK listener reached through HttpMgr. Any failure in the network call, the
 * encoding or the JSON parsing reports code 100 with the uid the task was built with.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class UnbindMobileTask extends HttpBaseTask{	
	private HttpMgr mHttpMgr;
	private int mUid;
	private String mCookie;
	
	public UnbindMobileTask(HttpMgr httpmgr, int uid, String cookie) {
		super("BindMobileTask");
		mHttpMgr = httpmgr;
		mUid = uid;
		mCookie = cookie;		
	}
	@Override
	public void run() {
		super.run();
		String url = "";
		url += "https://udb.service.example/udbunbindmb.php";
		String urlParams = "u=" + mUid + "&ck=";
		ProtoLog.log("UnbindMobileTask.run, url=" + url);
		try {
			
			HttpRequest.keepAlive(true);
			// String.valueOf turns a null cookie into the text null before it is URL-encoded; the
			// uid needs no encoding because it is plain digits.
			String resultTxt = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).send(urlParams + URLEncoder.encode(String.valueOf(mCookie), "UTF-8")).body();
			ProtoLog.log("UnbindMobileTask.run, result=" + resultTxt);
			
			JSONObjectWrapper jsonreq = new JSONObjectWrapper(resultTxt);
			// A reply that lacks rescode or uid gives 0 for that value through the wrapper.
			int rescode = jsonreq.getInt("rescode");
			int uid = jsonreq.getInt("uid");
			mHttpMgr.getSDK().getListener().onUnbindMobileRes(rescode, uid);
		} catch (Exception e) {
			ProtoLog.error("UnbindMobileTask.run, exception=" + e.getMessage());
			mHttpMgr.getSDK().getListener().onUnbindMobileRes(100, mUid);
		}
	}
}
