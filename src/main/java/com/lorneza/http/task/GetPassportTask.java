/*
 * Fetches the passport for a user id and passes the result code, uid and passport to the
 * listener's onGetPassportRes. Any exception reports code 1 with the requested uid and a null
 * passport.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

public class GetPassportTask extends HttpBaseTask
{
	private HttpMgr mLoginMgr = null;
	private int     mUid = 0;
	
	public GetPassportTask(HttpMgr loginMgr, int uid) 
	{
		super("GetPassportTask");
		mLoginMgr = loginMgr;
		mUid = uid;
	}
	
	@Override
	public void run() 
	{
		super.run();
		
		String url = "https://udb.messenger.example/udbgetpp.php?u=" + mUid;
		ProtoLog.log("GetPassportTask.run, url=" + url);
		
		try 
		{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
			ProtoLog.log("GetPassportTask.run, result=" + result);
			
			JSONObjectWrapper obj = new JSONObjectWrapper(result);
			int ret = obj.getInt("ret");
			// Both 200 and 0 mean success and are reported as 0; other codes pass through
			// unchanged, with uid and passport still read from the reply.
			if (ret == 200 || ret == 0)
			{
				ret = 0;
			}
			
			// The reported uid comes from the reply, not from mUid.
			int uid = obj.getInt("uid");
			String pp = obj.getString("passport");
			
			mLoginMgr.getSDK().getListener().onGetPassportRes(ret, uid, pp);
		}
		catch (Exception e) 
		{
			ProtoLog.error("GetPassportTask.run, exception=" + e.getMessage());
			mLoginMgr.getSDK().getListener().onGetPassportRes(1, mUid, null);
		} 
	}
}
