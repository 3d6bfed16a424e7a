/*
 * Asks the server to remove user mUid from group mGid with a GET to the same endpoint GrpLeaveTask
 * uses, reporting through onGroupLeaveRes. Up to three attempts are made. A transport error from
 * HttpRequest stops retrying and queues the URL with the listener for a later retry instead of
 * reporting a result. Other failures, such as a bad reply, try again and end in result 1. With no
 * network the task reports 100 and also queues the retry.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

public class GrpDeleteTask extends HttpBaseTask {
	private HttpMgr mLoginMgr = null;	
	private int mUid = 0;
	private long mGid = 0;
	
	public GrpDeleteTask(HttpMgr loginMgr, int uid, long gid)
	{
		super("GrpDeleteTask");
		this.mLoginMgr = loginMgr;
		this.mUid = uid;
		this.mGid = gid;
	}
	
	public void run()
	{
		super.run();
		
		String url = "https://udb.service.example/lvegrp2.php?u="+mUid+"&g="+mGid;
		ProtoLog.log("GrpDeleteTask.run, url="+url);
		if(NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext())!=ProtoConst.NetType.NET_NONE)
		{
			for(int i=0; i<3;i++) {
				try {
					HttpRequest.keepAlive(true);
					String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
					ProtoLog.log("GrpDeleteTask.run, result="+result);
					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					int res = obj.getInt("rescode");
					// 200 and 0 both mean success; other codes pass through unchanged.
					if(res==200||res==0) {
						res = 0;
					}
					mLoginMgr.getSDK().getListener().onGroupLeaveRes(res, mUid, mGid);
					return;
				} catch (HttpRequest.HttpRequestException e) {
					ProtoLog.error("GrpDeleteTask.run, exception="+e.getMessage());
					mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
					return;
				}  
				catch(Exception e) {
					ProtoLog.error("GrpDeleteTask.run, exception="+e.getMessage());
				}
			}
			
			mLoginMgr.getSDK().getListener().onGroupLeaveRes(1, mUid, mGid);
		}
		else
		{
			mLoginMgr.getSDK().getListener().onGroupLeaveRes(100, mUid, mGid);
			mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
		}
	}
}
