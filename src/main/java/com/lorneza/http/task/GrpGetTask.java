/*
 * Fetches one group's details with a GET and hands them to the listener as a ProtoGInfo through
 * onGroupGetRes. The reply is read straight into gid, owner, name and the member list with no
 * result code checked, so any reply that parses counts as success 0. A failure in the request or
 * in reading a field retries, up to three attempts, and then reports 1 with null info. No network
 * reports 100 with null info.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.lorneza.http.util.GidHelper;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

import org.json.JSONArray;

public class GrpGetTask extends HttpBaseTask
{
	private HttpMgr mLoginMgr = null;
	private int mUid = 0;
	private long mGid = 0;
	
	public GrpGetTask(HttpMgr loginMgr, int uid, long gid)
	{
		super("GrpGetTask");
		this.mLoginMgr = loginMgr;
		this.mUid = uid;
		this.mGid = gid;
	}
	
	public void run()
	{
		super.run();

		// The gid is turned into text by GidHelper.formatGid and URL-encoded before it goes into
		// the query.
		String url = "https://udb.service.example/gifget.php?u="+mUid+"&g="+URLEncoder.encode(GidHelper.formatGid(mGid));
		ProtoLog.log("GrpGetTask.run, url="+url);
		
		if(NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext())!=ProtoConst.NetType.NET_NONE)
		{
			for(int i=0; i<3;i++) {
				try {
					HttpRequest.keepAlive(true);
					HttpRequest request = HttpRequest.get(url);
					request.connectTimeout(5000);
					request.readTimeout(5000);
					String result = request.body();
					ProtoLog.log("GrpGetTask.run, result="+result);		
					
					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					ProtoGInfo ginfo = new ProtoGInfo();
					ginfo.gid = GidHelper.parseGid(obj.getJsonObject("gid"));
					ginfo.owner = obj.getInt("owner");
					ginfo.name = obj.getString("name");
					
					JSONArray mems = obj.getJsonArray("members");
					// A missing or empty members array is logged but still reported as success,
					// leaving ulist as ProtoGInfo sets it.
					if(mems != null && mems.length() > 0) {
						ProtoLog.log("GrpGetTask.run, mems.len="+mems.length());
						ginfo.ulist = new int[mems.length()];
						for(int k=0; k<mems.length(); k++) {
							ginfo.ulist[k] = mems.getInt(k);
						}
					} else {
						ProtoLog.error("GrpGetTask.run, members==null.");
					}
					mLoginMgr.getSDK().getListener().onGroupGetRes(0, mUid, mGid, ginfo);
					return;
				}  
				catch(Exception e) {
					ProtoLog.error("GrpGetTask.run, exception="+e.getMessage());
				}
			}
			
			mLoginMgr.getSDK().getListener().onGroupGetRes(1, mUid, mGid, null);
		}
		else
		{
			mLoginMgr.getSDK().getListener().onGroupGetRes(100, mUid, mGid, null);
		}
	}
}
