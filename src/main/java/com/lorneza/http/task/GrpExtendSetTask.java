/*
 * Updates a group's name, tag and intro by posting only the fields that are non-null, and reports
 * through onGroupExtendSetRes. If all three are null, run returns without calling the listener.
 * The request is tried up to three times until a body comes back, and the body is then parsed once
 * outside the loop. The result is 0 for server code 200 or 0, 1 for any other code or any failure,
 * and 100 when no network is detected.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class GrpExtendSetTask extends HttpBaseTask
{
	private HttpMgr mLoginMgr = null;
	
	private int mUid = 0;
	private long mGid = 0;
	private String mName = null;
	private String mTags = null;
	private String mIntro = null;
	
	public GrpExtendSetTask(HttpMgr loginMgr,
			int uid, long gid,
			String name, String tags, String intro)
	{
		super("GrpExtendSetTask");
		
		this.mLoginMgr = loginMgr;
		mUid = uid;
		mGid = gid;
		mName = name;
		if(tags != null) {
			mTags = tags;
		}
		if(intro != null) {
			mIntro = intro;
		}
	}
	
	public void run()
	{
		super.run();
		if(mName==null && mTags==null && mIntro==null) {
			return;
		}
		
		String url = "https://udb.service.example/gifset2.php";
		String urlParams = "u="+mUid+"&g="+mGid;
		// Name, tag and intro are each sent only when given.
		if(mName != null) {
			urlParams += "&nm="+encodeParam(mName);
		}
		if(mTags != null) {
			urlParams += "&tag="+encodeParam(mTags);
		}
		if(mIntro != null) {
			urlParams += "&intro="+encodeParam(mIntro);
		}
		
		ProtoLog.log("GrpExtendSetTask.run, url="+url+", urlParams"+urlParams);
		if(NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext())!=ProtoConst.NetType.NET_NONE)
		{
			String body = null;
			// Stops at the first non-null body; exceptions are logged and the next attempt runs.
			for(int j=0; j<3;j++) {
				try {
					HttpRequest.keepAlive(true);
					body = HttpRequest.post(url).
							connectTimeout(5000).readTimeout(5000).
							send(urlParams).body();
					ProtoLog.log("GrpExtendSetTask.run, result="+body);
					if(body != null) {
						break;
					}
				} catch(Exception e) {
					ProtoLog.error("GrpExtendSetTask.run, exception="+e.getMessage());
				}
			} // for
			
			// Whatever body holds after the loop, a failure to parse it or to find rescode lands
			// in the catch and is reported as 1.
			try {
				JSONObjectWrapper obj = new JSONObjectWrapper(body);
				int res = obj.getInt("rescode");
				if(res==200||res==0) {
					res = 0;
				} else {
					res = 1;
				}
				mLoginMgr.getSDK().getListener().onGroupExtendSetRes(res, mUid, mGid, mName, mTags, mIntro);
			} catch(Exception e) {
				ProtoLog.error("GrpExtendSetTask.run, other exception="+e.getMessage());
				mLoginMgr.getSDK().getListener().onGroupExtendSetRes(1, mUid, mGid, mName, mTags, mIntro);
			}
		}
		else
		{
			mLoginMgr.getSDK().getListener().onGroupExtendSetRes(100, mUid, mGid, mName, mTags, mIntro);
		}
	}
}
