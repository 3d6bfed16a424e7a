/*
 * Posts a join request for user mUid to group mGid and reports through onGroupJoinRes with the
 * gid. Up to three attempts are made before reporting 1; no network gives 100.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class GrpJoinTask extends HttpBaseTask
{
	private HttpMgr mHttpMgr = null;	
	private long mGid = 0;
	private int mUid = 0;
	
	public GrpJoinTask(HttpMgr loginmgr, long gid, int uid)
	{
		super("GrpJoinTask");
		this.mHttpMgr = loginmgr;
		this.mGid = gid;
		this.mUid = uid;
	}
	
	public void run()
	{
		super.run();
		
		String url = "https://udb.service.example/jngrp.php";
		String urlParams = "g="+mGid+"&u="+mUid;
		ProtoLog.log("GrpJoinTask.run, url="+url+", urlParams="+urlParams);		
		if(NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext())!=ProtoConst.NetType.NET_NONE)
		{
			for(int i=0; i<3;i++) {
				try {
					HttpRequest.keepAlive(true);
					HttpRequest request = HttpRequest.post(url);
					request.connectTimeout(5000);
					request.readTimeout(5000);
					request = request.send(urlParams);
					// The body is only logged: any reply read without an exception is reported as
					// success 0, whatever the server answered.
					String result = request.body();
					ProtoLog.log("GrpJoinTask.run, result="+result);					
					mHttpMgr.getSDK().getListener().onGroupJoinRes(0, mGid);
					return;
				}  
				catch(Exception e) {
					// An exception at any step moves on to the next attempt.
					ProtoLog.error("GrpJoinTask.run, exception="+e.getMessage());
				}
			}
			
			mHttpMgr.getSDK().getListener().onGroupJoinRes(1, mGid);
		}
		else
		{
			mHttpMgr.getSDK().getListener().onGroupJoinRes(100, mGid);
		}
	}
}
