/*
 * Looks up an account with a GET, by mobile number or, if no mobile is given, by passport. The
 * server's ret, mobile, passport and uid go to onUdbGetRes. Exceptions lead to up to three
 * attempts, after which the listener gets 100 with the original inputs. With neither value given
 * it only logs and makes no callback.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

public class UdbGetTask extends HttpBaseTask
{
	private HttpMgr mLoginMgr = null;
	private String mMobile = null;
	private String mPassport = null;
	
	public UdbGetTask(HttpMgr lp, String mobile, String passport)
	{
		super("UdbGetTask");
		mLoginMgr = lp;
		mMobile = mobile;
		mPassport = passport;
	}
		
	@Override
	public void run()
	{
		super.run();

		int uid = 0;
		ProtoLog.log("UdbGetTask.run.");

		if ((mMobile != null && mMobile.length() != 0)
			|| (mPassport != null && mPassport.length() != 0))
		{
			String url = "";
			// Mobile wins when both are set, and neither value is encoded before being placed in
			// the query.
			if (mMobile != null && mMobile.length() > 0)
				url = "https://api.example/udbget.php?m=" + mMobile;
			else if (mPassport != null && mPassport.length() > 0)
				url = "https://api.example/udbget.php?p=" + mPassport;

			for(int i = 0; i < 3; i++)
			{
				try
				{
					HttpRequest.keepAlive(true);
					String result = HttpRequest.get(url).connectTimeout(5000)
						.readTimeout(5000).body();
					ProtoLog.log("UdbGetTask.run, result=" + result);

					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					int ret = obj.getInt("ret");
					// 200 and 0 both become 0 before reaching the listener.
					if(ret==200 || ret==0)
					{
						ret=0;
					}
					String mobile = obj.getString("mobile");
					String passport = obj.getString("passport");
					uid = obj.getInt("uid");
					mLoginMgr.getSDK().getListener().onUdbGetRes(ret, mobile, passport, uid);
					return;
				}
				catch (Exception e)
				{
					ProtoLog.error("UdbGetTask.run, exception=" + e.getMessage());
					continue;
				}
			}
			// After three failed attempts the listener gets 100 with the caller's own mobile and
			// passport, not values from the server.
			mLoginMgr.getSDK().getListener().onUdbGetRes(100, mMobile, mPassport, uid);
		}
		else
		{
			ProtoLog.error("UdbGetTask.run, both passport and mobile is null.");
			return;
		}
	}
}
