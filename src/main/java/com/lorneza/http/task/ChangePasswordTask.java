/*
 * Changes a user's password with a GET carrying uid, new password and login cookie, and reports
 * the outcome through onChangePswRes. When the device is offline or the request fails in
 * transport, the fully built URL goes to onHttpRetryAdd for a later GET instead of reporting a
 * result. Other exceptions report code 100, and a parsed reply reports its rescode with 200 folded
 * into 0.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

/**
 * 修改密码
 * 
 *
 */
public class ChangePasswordTask extends HttpBaseTask{
	private HttpMgr    mLoginMgr   = null;
	private int        mMyUid      = 0;
	private String     mPassword   = null;
	private String     mCookie     = null;
	
	/**
	 * 构造函数
	 */
	public ChangePasswordTask(HttpMgr loginMgr, int myUid, String password, String cookie){
		super("ChangePasswordTask");		
		
		mLoginMgr = loginMgr;
		mMyUid    = myUid;
		mPassword = password;
		mCookie   = cookie;		
	}
	
	@Override
	public void run() {
		super.run();

		// The URL is built before the offline check because the retry path needs the complete
		// query, credentials included.
		String url = "https://accounts.example/udbrepwd.php" + "?u=" + mMyUid +//用户userid
					 "&npwd=" + URLEncoder.encode(String.valueOf(mPassword)) +//新密码
					 "&ck=" + URLEncoder.encode(String.valueOf(mCookie));//登陆后获取服务器分配的cookie值
			    
		// 不记录密码和cookie
		ProtoLog.log("ChangePasswordTask.run uid=" + mMyUid);
		
		// This path sends no listener result, only the queued retry.
		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
			mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
			return;
		}
	
		try{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url).readTimeout(5000).connectTimeout(5000).body();
			ProtoLog.log("ChangePasswordTask.run, result=" + result);
			int rescode = new JSONObjectWrapper(result).getInt("rescode");
			if (rescode == 200 || rescode == 0) {
				rescode = 0;
			}
			mLoginMgr.getSDK().getListener().onChangePswRes(rescode);
		}catch (HttpRequest.HttpRequestException e){
			mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
		}catch (Exception e) {
			ProtoLog.log("ChangePasswordTask.run, e:" + e.toString());
			mLoginMgr.getSDK().getListener().onChangePswRes(100);
		}
	}
}
