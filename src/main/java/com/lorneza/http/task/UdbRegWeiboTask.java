/*
 * Registers or looks up an account by a Weibo identifier, posting the trimmed and converted
 * identifier to a single host. The server's ret and weibo value, the uid and a boolean exist flag
 * go to onUdbRegWeiboRes. There is no fallback host. Offline gives 100, and three attempts without
 * a parsed response give 1 with uid 0 and exist false.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.http.util.UriConvert;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class UdbRegWeiboTask extends HttpBaseTask{

	private HttpMgr mLoginMgr = null;
	private String mWeibo = null;
	
	public UdbRegWeiboTask(HttpMgr lp, String weibo)
	{
		super("UdbRegWeiboTask");
		
		mLoginMgr = lp;
		// weibo must not be null, since calling trim on null throws a NullPointerException here in
		// the constructor.
		mWeibo = weibo.trim();
	}
	
	@Override
	public void run()
	{
		super.run();
		ProtoLog.log("UdbRegWeiboTask.run.");
		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
		{
			mLoginMgr.getSDK().getListener().onUdbRegWeiboRes(100, mWeibo, 0, false);
		}
		else
		{
			if(register() == false)
			{
				mLoginMgr.getSDK().getListener().onUdbRegWeiboRes(1, mWeibo, 0, false);
			}
		}
	}
	
	/**
	 * Returns true once any non-null body is parsed and reported, even one with a failing ret.
	 * Exceptions and null bodies each use up one of the three attempts.
	 */
	private boolean register()
	{
		for(int i = 0; i < 3; i++)
		{
			try
			{
				HttpRequest.keepAlive(true);
				
				String result = HttpRequest.post("https://api.example/udbregweibo.php").readTimeout(5000)
					.connectTimeout(5000).send("w=" + UriConvert.chineseToUtf8String(mWeibo)).body();
				if (result != null)
				{
					ProtoLog.log("UdbRegWeiboTask.register, result=" + result);

					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					int ret = obj.getInt("ret");
					if(ret == 200 || ret == 0)
					{
						ret = 0;
					}
					String weibo = obj.getString("weibo");
					int uid = obj.getInt("uid");
					// exist is read as a boolean here, unlike the integer exist flag used in
					// registration by mobile.
					boolean exist = obj.getBoolean("exist");
					mLoginMgr.getSDK().getListener().onUdbRegWeiboRes(ret, weibo, uid, exist);
					return true;
				}
			}
			catch (Exception e)
			{
				ProtoLog.error("UdbRegWeiboTask.register, exception=" + e.getMessage());
			}
		}
		return false;
	}
	

}
