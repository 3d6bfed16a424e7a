/*
 * Sets a group's auth_policy by posting uid, gid and mAuth to the same endpoint GrpExtendSetTask
 * uses, reporting through onSetGroupAuthRes. A negative mAuth makes run return without calling the
 * listener.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class GrpSetAuthTask extends HttpBaseTask
{
	private HttpMgr mLoginMgr = null;
	
	private int mUid = 0;
	private int mAuth = -1;
	private long mGid = 0;
	
	public GrpSetAuthTask(HttpMgr loginMgr,
			int uid, long gid,
			int auth)
	{
		super("GrpSetAuthTask");
		
		this.mLoginMgr = loginMgr;
		mUid = uid;
		mGid = gid;
		mAuth = auth;
	}
	
	public void run()
	{
		super.run();
		if(mAuth < 0) {
			return;
		}
		
		String url = "https://udb.service.example/gifset2.php";
		String urlParams = "u="+mUid+"&g="+mGid+"&auth_policy="+mAuth;
		
		ProtoLog.log("GrpSetAuthTask.run, url="+url+"?"+urlParams);
		if(NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext())!=ProtoConst.NetType.NET_NONE)
		{
			String body = null;
			// Up to three attempts are made, stopping at the first non-null body; exceptions are
			// logged and the next attempt runs.
			for(int j=0; j<3;j++) {
				try {
					HttpRequest.keepAlive(true);
					body = HttpRequest.post(url).
							send(urlParams).connectTimeout(5000).readTimeout(5000).body();
					ProtoLog.log("GrpSetAuthTask.run, result="+body);
					if(body != null) {
						break;
					}
				} catch(Exception e) {
					ProtoLog.error("GrpSetAuthTask.run, exception="+e.getMessage());
				}
			}
			
			// Server code 200 or 0 gives 0 and any other code gives 1; a failure to parse body or
			// read rescode also gives 1.
			try {
				JSONObjectWrapper obj = new JSONObjectWrapper(body);
				int res = obj.getInt("rescode");
				if(res==200||res==0) {
					res = 0;
				} else {
					res = 1;
				}
				mLoginMgr.getSDK().getListener().onSetGroupAuthRes(res, mAuth, mGid);
			} catch(Exception e) {
				ProtoLog.error("GrpSetAuthTask.run, other exception="+e.getMessage());
				mLoginMgr.getSDK().getListener().onSetGroupAuthRes(1, mAuth, mGid);
			}
		}
		else
		{
			// With no network this task reports 1, not the 100 used by the other group tasks here.
			mLoginMgr.getSDK().getListener().onSetGroupAuthRes(1, mAuth, mGid);
		}
	}
}
