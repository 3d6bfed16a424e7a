/*
 * Sends one GET that can rename a group and add or remove member ids, then reports the outcome
 * through the SDK listener's onGroupSetRes. run builds the query from the constructor fields,
 * checks connectivity and makes up to three attempts at the request. It then maps the reply's
 * rescode to a status: 0 on success, 1 on failure, and 100 when no network is detected. Every
 * callback echoes back the same uid, gid, name and id arrays the task was built with.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class GrpSetTask extends HttpBaseTask{

	public static final int MODIFY_NAME = 0;
	public static final int MODIFY_ADD = 1;
	public static final int MODIFY_DEL = 2;
	
	private HttpMgr mLoginMgr = null;
	private int mUid = 0;
	private long mGid = 0;
	private String mName = null;
	private int[] mAdds;
	private int[] mDels;
	
	public GrpSetTask(HttpMgr mgr, int uid, long gid, String name, int[] adds, int[] dels)
	{
		super("GrpSetTask");
		
		this.mLoginMgr = mgr;
		this.mUid = uid;
		this.mGid = gid;
		this.mName = name;
		this.mAdds = adds;
		this.mDels = dels;
	}
	
	@Override
	public void run()
	{
		super.run();

		// When there is nothing to change, no request is sent and no callback is made. An empty
		// name or empty arrays still pass this check and produce a request that carries only u and
		// g.
		if((mName == null) && (mAdds == null) && (mDels == null))
		{
			return;
		}
		
        String url = "https://udb.example/gifset2.php?u="+mUid+"&g="+mGid;
		
        if(mName != null && mName.length() > 0)
        {
        	url = url + "&nm="+URLEncoder.encode(mName);
        }
        
        // Ids are joined with commas and no trailing comma. For uid 7, gid 9 and adds {1,2}, the
        // url becomes ...?u=7&g=9&ma=1,2.
        if(mAdds != null && mAdds.length > 0)
        {
        	url += "&ma=";
        	for(int i = 0; i < mAdds.length; i++)
        	{
        		url += mAdds[i];
        		if(i < mAdds.length - 1)
        		{
        			url += ",";
        		}
        	}
        }
        
        
        if(mDels != null && mDels.length > 0)
        {
        	url += "&md=";
        	for(int i = 0; i < mDels.length; i++)
        	{
        		url += mDels[i];
        		if(i < mDels.length - 1)
        		{
        			url += ",";
        		}
        	}
        }


        ProtoLog.log("GrpSetTask.run, url="+url);
        
		// The network check comes after the url is built, so the url is logged either way. With no
		// network the listener gets status 100 and no request is made.
		int ret = NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext());
        if(ret == ProtoConst.NetType.NET_NONE)
        {
        	mLoginMgr.getSDK().getListener().onGroupSetRes(100, mUid, mGid, mName, mAdds, mDels);
        	return;
        }

		String result = null;
		// A non-null body ends the loop early. An exception only moves on to the next try and
		// leaves result as it was.
		for(int i = 0; i < 3; i++)
		{
			try 
			{
				HttpRequest.keepAlive(true);
				result = HttpRequest.get(url).connectTimeout(5 * 1000).readTimeout(5 * 1000).body();
			    ProtoLog.log("GrpSetTask.run, result="+result);
	            
			    if(result != null)
			    {
			    	break;
			    }
			}
	        catch(Exception ex)
	        {
	        	ProtoLog.error("GrpSetTask.run, exception="+ex.getMessage());
	        }
		}
 
        try
        {
        	JSONObjectWrapper json = new JSONObjectWrapper(result);
        	
			int code = json.getInt("rescode");
			// Both 200 and 0 count as success, and any other code reports 1.
			if (code == 200 || code == 0)
			{
		        mLoginMgr.getSDK().getListener().onGroupSetRes(0, mUid, mGid, mName, mAdds, mDels);
			}
			else 
			{
		        mLoginMgr.getSDK().getListener().onGroupSetRes(1, mUid, mGid, mName, mAdds, mDels);
			}
        }
        catch(Exception e)
        {
        	ProtoLog.error("GrpSetTask.run, other exception="+e.getMessage());
	        mLoginMgr.getSDK().getListener().onGroupSetRes(1, mUid, mGid, mName, mAdds, mDels);
        }
	}
}
