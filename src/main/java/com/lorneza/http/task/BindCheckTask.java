/*
 * Asks the server whether a mobile number is bound, POSTing the number and device and reporting
 * the result through onBindCheckRes. The mobile and device strings are passed back unchanged with
 * the server code on success or with 100 when either catch handles an exception.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

/**
 * 绑定手机号查询
 * 
 */
public class BindCheckTask extends HttpBaseTask {
	private HttpMgr mHttpMgr = null;
	private String mMobile   = "";
	private String mDevice   = "";
	
	/**
	 * 构造函数
	 */
	public BindCheckTask(HttpMgr mgr, String mobile, String device) {
		super("BindCheckTask");
		
		mHttpMgr = mgr;
		mMobile  = mobile;
		mDevice  = device;
	}
	
	@Override
	public void run() {
		super.run();
		
		String uri = "https://accounts.example/udbcheckmb.php";
		// Mobile and device go into the POST body URL-encoded. Only the bare url is logged, so
		// neither appears in the log line.
		String urlParams = "mb=" + encodeParam(mMobile) + "&dv=" + encodeParam(mDevice);
		ProtoLog.log("BindCheckTask.run, url=" + uri);
		
		try{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(uri).connectTimeout(5000).readTimeout(5000).send(urlParams).body();
			ProtoLog.log("BindCheckTask.run, result=" + result);
			
			int rescode = new JSONObjectWrapper(result).getInt("rescode");
			// Codes 200 and 0 are folded into 0 for the listener; any other code is passed through
			// as received.
			if (rescode == 200 || rescode == 0) {
				rescode = 0;
			}
			
			mHttpMgr.getSDK().getListener().onBindCheckRes(rescode, mMobile, mDevice);
		}catch (HttpRequest.HttpRequestException e){
			ProtoLog.error("BindCheckTask.run, exception=" + e.getMessage());
			mHttpMgr.getSDK().getListener().onBindCheckRes(100, mMobile, mDevice);
		}catch (Exception e) {
			ProtoLog.error("BindCheckTask.run, exception=" + e.getMessage());
			mHttpMgr.getSDK().getListener().onBindCheckRes(100, mMobile, mDevice);
		}
	}
}
