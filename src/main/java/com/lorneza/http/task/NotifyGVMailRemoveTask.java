/*
 * Posts a comma-separated list of ids, together with a uid, to a removal endpoint. It makes up to
 * three attempts, stopping at the first request that completes without an exception. Either
 * constructor fills mVids. The reply is only logged, and nothing is reported to a listener.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class NotifyGVMailRemoveTask  extends HttpBaseTask{

	private HttpMgr mHttpMgr = null;
	private int mUid = 0;
	private ArrayList<Long> mVids = new  ArrayList<Long>();
	
	public NotifyGVMailRemoveTask(HttpMgr mgr, int uid, long vid)
	{
		super("NotifyGVMailRemoveTask");

		this.mHttpMgr = mgr;
		this.mUid = uid;
		this.mVids.add(vid);
	}

	public NotifyGVMailRemoveTask(HttpMgr mgr, int uid, ArrayList<Long> vids)
	{
		super("NotifyGVMailRemoveTask");

		this.mHttpMgr = mgr;
		this.mUid = uid;
		// The caller's list is kept by reference, so any changes made to it before run change what
		// is sent.
		this.mVids = vids;
	}

	@Override
	public void run()
	{
		super.run();
		
		if(mVids.size() == 0)
		{
			return;
		}

        String url = "http://vmail.example/vcgrpdel.php";
		String vidsStr = "ids=";
		// Ids are joined with commas. For ids 5 and 7 and uid 42, the body becomes ids=5,7&u=42.
		for(int i = 0; i <= mVids.size()-1; i++)
		{
			if(i != mVids.size()-1)
			{
				vidsStr += mVids.get(i)+",";
			}
			else
			{
				vidsStr += mVids.get(i);
			}
		}
		
		String urlParams = vidsStr +"&u="+mUid;
		ProtoLog.log("NotifyGVMailRemoveTask.run, url="+url+"?"+urlParams);
	    int retryTimes =0;
		
	    do {

	    	retryTimes++;
			try 
			{
				HttpRequest.keepAlive(true);
				String result = HttpRequest.post(url).connectTimeout(5 * 1000).readTimeout(5 * 1000).send(urlParams).body();
	            ProtoLog.log("NotifyGVMailRemoveTask.run, result="+result);
	            // A returned body ends the loop, whatever it says.
	            return;
			}
			catch(HttpRequest.HttpRequestException ex)
	        {
	        	ProtoLog.error("NotifyGVMailRemoveTask.run, exception="+ex.getMessage());
	        }
	        catch(Exception ex)
	        {
	        	ProtoLog.error("NotifyGVMailRemoveTask.run, exception="+ex.getMessage());
	        }
			
	    } while ( retryTimes < 3 );
	}
}
