/*
 * Binds a mobile number to a user by POSTing uid, number and verification code. It then reports
 * the rescode and the uid from the reply through onBindMobileRes. Any exception, network or
 * parsing, is logged and reported as code 100 with the caller's uid instead.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class BindMobileTask extends HttpBaseTask{

	private HttpMgr mHttpMgr;
	private int mUid;
	private String mMobile;
	private String mCode;
	
	public BindMobileTask(HttpMgr mgr, int uid, String mobile, String code){
		super("BindMobileTask");
		
		mHttpMgr = mgr;
		mUid     = uid;
		mMobile  = mobile;
		mCode    = code;
	}
	
	@Override
	public void run() {
		super.run();

		String uri = "https://accounts.example/udbbindmb.php";
		// String.valueOf turns a null mobile or code into the text "null" before encoding, so a
		// null does not throw here but is sent as that literal.
		String urlParams = "u=" + mUid + "&mb=" + URLEncoder.encode(String.valueOf(mMobile)) + "&co=" + URLEncoder.encode(String.valueOf(mCode));
			
		ProtoLog.log("BindMobileTask.run, url=" + uri);
		
		try{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(uri).connectTimeout(5000).readTimeout(5000).send(urlParams).body();
			ProtoLog.log("BindMobileTask.run, result=" + result);
			
			JSONObjectWrapper obj = new JSONObjectWrapper(result);
			int rescode = obj.getInt("rescode");
			if (rescode == 200 || rescode == 0) {
				rescode = 0;
			}
			
			// On success the uid comes from the reply rather than mUid.
			int uid = obj.getInt("uid");
			mHttpMgr.getSDK().getListener().onBindMobileRes(rescode, uid, mMobile);
		}catch (Exception e) {
			ProtoLog.error("BindMobileTask.run, exception=" + e.getMessage());
			mHttpMgr.getSDK().getListener().onBindMobileRes(100, mUid, mMobile);
		}
	}
}
