/*
 * Removes user mUid from group mGid with a single GET and reports through onGroupLeaveRes.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

public class GrpLeaveTask extends HttpBaseTask {
	private HttpMgr mLoginMgr = null;	
	private int mUid = 0;
	private long mGid = 0;
	
	public GrpLeaveTask(HttpMgr loginMgr, int uid, long gid)
	{
		super("GrpLeaveTask");
		this.mLoginMgr = loginMgr;
		mUid = uid;
		mGid = gid;
	}
	
	public void run()
	{
		super.run();
		
		String url = "https://udb.service.example/lvegrp2.php?u="+mUid+"&g="+mGid;
		ProtoLog.log("GrpLeaveTask.run, url="+url);
		
		if(NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext())!=ProtoConst.NetType.NET_NONE)
		{
			// Only one attempt is made. A transport error from HttpRequest queues the URL with the
			// listener for a later retry and reports no result. Other failures, such as a reply
			// without rescode, report 1.
			try {
				HttpRequest.keepAlive(true);
				String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
				ProtoLog.log("GrpLeaveTask.run, result="+result);
				JSONObjectWrapper obj = new JSONObjectWrapper(result);
				int res = obj.getInt("rescode");
				// 200 and 0 both mean success; other codes pass through unchanged.
				if(res==200||res==0) {
					res = 0;
				}
				mLoginMgr.getSDK().getListener().onGroupLeaveRes(res, mUid, mGid);
			}  catch(HttpRequest.HttpRequestException e) {
				ProtoLog.error("GrpLeaveTask.run, exception="+e.getMessage());
				mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
			}
			catch(Exception e) {
				ProtoLog.error("GrpLeaveTask.run, exception="+e.getMessage());
				mLoginMgr.getSDK().getListener().onGroupLeaveRes(1, mUid, mGid);
			}
		}
		else
		{
			// With no network the task reports 100 and also queues the URL for retry.
			mLoginMgr.getSDK().getListener().onGroupLeaveRes(100, mUid, mGid);
			mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
		}
	}
}
