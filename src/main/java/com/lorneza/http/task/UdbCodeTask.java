/*
 * Asks the server to send a registration code for a mobile number, posting the URL-encoded mobile
 * and device. The server's ret, mobile and code go to onUdbReg1Res. It tries the main host up to
 * three times, then the same path on a host taken from a system property up to three more times.
 * The listener gets 100 when offline and 1 when all six attempts fail. Any parsed response ends
 * the process, even one with a non-success ret.
 */
package com.lorneza.http.task;

import java.net.URLEncoder;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class UdbCodeTask extends HttpBaseTask
{
	private HttpMgr mLoginMgr = null;
	private String mMobile = null;
	private String mDevice = null;
	
	public UdbCodeTask(HttpMgr lp, String mobile, String device)
	{
		super("UdbCodeTask");
		mLoginMgr = lp;
		mMobile = mobile;
		mDevice = device;
	}

	@Override
	public void run()
	{
		super.run();
		
		ProtoLog.log("UdbCodeTask.run.");
		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
		{
			mLoginMgr.getSDK().getListener().onUdbReg1Res(100, mMobile, null);
		}
		else
		{
			// Because && short-circuits, getCodeFallback runs only when getCode returned false,
			// and the failure callback fires only when both did.
			if(getCode() == false && getCodeFallback() == false)
			{
				mLoginMgr.getSDK().getListener().onUdbReg1Res(1, mMobile, null);
			}
		}
	}
	
	/**
	 * Returns true once a non-null body has been parsed and passed to the listener. A null body or
	 * an exception uses up one of the three attempts.
	 */
	private boolean getCode()
	{
		for(int i = 0; i < 3; i++)
		{
			try
			{
				HttpRequest.keepAlive(true);				
				// String.valueOf turns a null mobile or device into the text null before encoding.
				String result = HttpRequest.post("https://api.example/udbcode2.php").connectTimeout(5000)
					.readTimeout(5000).send("m=" + URLEncoder.encode(String.valueOf(mMobile), "UTF-8") + "&d=" + URLEncoder.encode(String.valueOf(mDevice), "UTF-8")).body();
				if (result != null)
				{
					ProtoLog.log("UdbCodeTask.getCode, result=" + result);

					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					int ret = obj.getInt("ret");
					// The server's 200 is folded into 0, so the listener sees 0 for success
					// whichever code the server used.
					if(ret==200 || ret==0)
					{
						ret=0;
					}
					String mobile = obj.getString("mobile");
					String code = obj.getString("code");
					mLoginMgr.getSDK().getListener().onUdbReg1Res(ret, mobile, code);
					return true;
				}
			}
			catch (Exception e)
			{
				ProtoLog.error("UdbCodeTask.getCode, exception=" + e.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * Sends the same request and handles it the same way as getCode, but against the host in the
	 * topcall.server.ip system property, or a fixed default address when the property is unset.
	 * Only 200 is rewritten here, and a 0 already passes through as 0.
	 */
	private boolean getCodeFallback()
	{
		for(int i = 0; i < 3; i++)
		{
			try
			{
				HttpRequest.keepAlive(true);
				String result = HttpRequest.post("https://" + System.getProperty("topcall.server.ip", "203.0.113.10") + "/udbcode2.php").readTimeout(5000)
					.connectTimeout(5000).send("m=" + URLEncoder.encode(String.valueOf(mMobile), "UTF-8") + "&d=" + URLEncoder.encode(String.valueOf(mDevice), "UTF-8")).body();
				if (result != null)
				{
					ProtoLog.log("UdbCodeTask.getCode, result=" + result);

					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					int ret = obj.getInt("ret");
					if(ret==200)
					{
						ret=0;
					}
					String mobile = obj.getString("mobile");
					String code = obj.getString("code");
					mLoginMgr.getSDK().getListener().onUdbReg1Res(ret, mobile, code);
					return true;
				}
			}
			catch (Exception e)
			{
				ProtoLog.error("UdbCodeTask.getCode, exception=" + e.getMessage());
			}
		}
		return false;
	}
	
	
}
