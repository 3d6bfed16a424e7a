/*
 * Binds a passport name and password to a user by POSTing them. The server's code and uid are
 * reported through onBindPassportRes, with 200 and 0 both folded into 0. Failures are logged and
 * reported as code 100 with the original uid and a null passport.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class BindPassportTask extends HttpBaseTask {
	private HttpMgr mHttpMgr     = null;	
	private int mUid             = 0;
	private String mPassport     = null;
	private String mPassword     = null;
	
	/**
	 * 构造函数
	 */
	public BindPassportTask(HttpMgr mgr, int uid, String p, String pwd) {
		super("BindPassportTask");
		
		mHttpMgr = mgr;
		
		mUid = uid;
		
		mPassport = p;
		
		mPassword = pwd;
	}
	
	@Override
	public void run() {
		
		super.run();
		
		String uri = "https://accounts.example/udbbindpp.php";
		// Unlike the mobile task, the values go to URLEncoder.encode without String.valueOf, and
		// this line runs outside the try. Both passport and password must therefore be non-null.
		String urlParams = "u=" + mUid + "&pp=" + URLEncoder.encode(mPassport) + "&pwd=" + URLEncoder.encode(mPassword);
			
		ProtoLog.log("BindPassportTask.run, url=" + uri);
		
		try{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(uri).connectTimeout(5000).readTimeout(5000).send(urlParams).body();
			ProtoLog.log("BindPassportTask.run, result=" + result);
			
			JSONObjectWrapper obj = new JSONObjectWrapper(result);
			int ret = obj.getInt("rescode");
			int uid = obj.getInt("uid");
			
			if (ret == 200 || ret == 0) {
				ret = 0;
			}
			
			mHttpMgr.getSDK().getListener().onBindPassportRes(ret, uid, mPassport);
		}catch (Exception e) {
			ProtoLog.error("BindPassportTask.run, exception=" + e.getMessage());
			mHttpMgr.getSDK().getListener().onBindPassportRes(100, mUid, null);
		}
	}
}
