/*
 * Completes registration by mobile number by posting the mobile and the verification code. The
 * server's ret, mobile, uid and exist flag go to onUdbReg2Res. It tries the main host three times,
 * then a host from the topcall.server.ip system property three more times. Offline gives 100, and
 * total failure gives 1 with uid and exist set to 0. Neither the mobile nor the code is
 * URL-encoded in the posted body.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.lorneza.http.util.CommonUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

import java.util.Iterator;

public class UdbRegTask extends HttpBaseTask{

	private HttpMgr mLoginMgr = null;
	private String mMobile = null;
	private String mCode = null;
	
	public UdbRegTask(HttpMgr lp, String mobile, String code)
	{
		super("RegTask");
		
		mLoginMgr = lp;
		// Spaces are stripped from the mobile here, so every request and every callback uses the
		// trimmed form.
		mMobile = CommonUtils.trimSpace(mobile);
		mCode = code;
	}
	
	@Override
	public void run()
	{
		super.run();
		ProtoLog.log("UdbRegTask.run.");
		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
		{
			mLoginMgr.getSDK().getListener().onUdbReg2Res(100, mMobile, 0, 0);
		}
		else
		{
			// Short-circuit evaluation means the fallback host is tried only when every attempt on
			// the main host failed.
			if(register() == false && registerFallback() == false)
			{
				mLoginMgr.getSDK().getListener().onUdbReg2Res(1, mMobile, 0, 0);
			}
		}
	}
	
	/**
	 * Returns true as soon as one non-null body is parsed and reported, whatever ret it holds. It
	 * returns false after three attempts that threw or got a null body.
	 */
	private boolean register()
	{
		for(int i = 0; i < 3; i++)
		{
			try
			{
				HttpRequest.keepAlive(true);
				
				String result = HttpRequest.post("https://api.example/udbreg3.php").readTimeout(5000)
					.connectTimeout(5000).send("m=" + mMobile + "&c=" + mCode).body();
				if (result != null)
				{
					ProtoLog.log("UdbRegTask.register, result=" + result);

					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					int ret = obj.getInt("ret");
					// 200 is mapped to 0, so the listener sees a single success code.
					if(ret == 200 || ret == 0)
					{
						ret = 0;
					}
					String mobile = obj.getString("mobile");
					int uid = obj.getInt("uid");
					int exist = obj.getInt("exist");
					mLoginMgr.getSDK().getListener().onUdbReg2Res(ret, mobile, uid, exist);
					return true;
				}
			}
			catch (Exception e)
			{
				ProtoLog.error("UdbRegTask.register, exception=" + e.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * Identical to register except for the host, which comes from the system property or a fixed
	 * default address.
	 */
	private boolean registerFallback()
	{
		for(int i = 0; i < 3; i++)
		{
			try
			{
				HttpRequest.keepAlive(true);
				
				String result = HttpRequest.post("https://" + System.getProperty("topcall.server.ip", "203.0.113.10") + "/udbreg3.php").readTimeout(5000)
					.connectTimeout(5000).send("m=" + mMobile + "&c=" + mCode).body();
				if (result != null)
				{
					ProtoLog.log("UdbRegTask.register, result=" + result);

					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					int ret = obj.getInt("ret");
					if(ret == 200 || ret == 0)
					{
						ret = 0;
					}
					String mobile = obj.getString("mobile");
					int uid = obj.getInt("uid");
					int exist = obj.getInt("exist");
					mLoginMgr.getSDK().getListener().onUdbReg2Res(ret, mobile, uid, exist);
					return true;
				}
			}
			catch (Exception e)
			{
				ProtoLog.error("UdbRegTask.register, exception=" + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Fetches user info for uid, passing it as both u and ul, and returns the nick of the last
	 * entry iterated in the top-level JSON object. It returns null when there are no entries, and
	 * also after three failed attempts.
	 */
	private String queryNick(int uid)
	{
		for(int i = 0; i < 3; i++)
		{
			try
			{
				HttpRequest.keepAlive(true);
				
				String url = "https://api.example/uinfoget.php?u=" + uid + "&ul=" + uid;
				String result = HttpRequest.get(url).connectTimeout(5000)
					.readTimeout(5000).body();
				if (result != null)
				{
					ProtoLog.log("UdbRegTask.queryNick, result=" + result);

					String nick = null;
					JSONObjectWrapper objs = new JSONObjectWrapper(result);
					Iterator<?> it = objs.keys();
                    while(it.hasNext()) 
                    {
                    	String key = (String)it.next();
                    	JSONObjectWrapper obj = objs.getJsonObjectWrapper(key);
						// nick is overwritten for each key, so only the last entry's value
						// survives.
						nick = obj.getString("nick");
                    }
                    return nick;
				}
			}
			catch (Exception e)
			{
				ProtoLog.error("UdbRegTask.queryNick, exception=" + e.getMessage());
			}
		}
		return null;
	}

}
