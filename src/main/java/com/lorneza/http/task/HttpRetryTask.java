/*
 * Replays one stored HTTP call as a GET or POST, chosen by type, and reports to the listener's
 * onHttpRetryRes with the sequence, type, url and params it was given. The reply body is only
 * logged, so reaching the server without an exception counts as success (0).
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

public class HttpRetryTask  extends HttpBaseTask{

	private HttpMgr mMgr = null;
	private int mSequence = 0;
	private int mType = 0;
	private String mUrl = "";
	private String mUrlParams = "";
	
	public HttpRetryTask(HttpMgr mgr, int sequence, int type, String url, String urlParams)
	{
		super("HttpRetryTask");

		mSequence = sequence;
		mType = type;
		mUrl = url;
		mUrlParams = urlParams;
		mMgr = mgr;
	}
	
	@Override
	public void run()
	{		
		super.run();

		ProtoLog.log("HttpRetryTask.run, url="+mUrl+", suquence="+mSequence+", type="+mType);
		
		int ret = NetMonitor.detectNetwork(mMgr.getSDK().getContext());
        // With no network, nothing is attempted and 100 is reported, the same code used for
        // request-layer errors below.
        if(ret == ProtoConst.NetType.NET_NONE)
        {
        	mMgr.getSDK().getListener().onHttpRetryRes(100, mSequence, mType, mUrl, mUrlParams);
			return;
        }
		
		String result = null;
		try 
		{
			// A type that matches neither case sends nothing and leaves result null, but still
			// reports 0.
			switch(mType)
			{
				case ProtoHttpRetry.TYPE_GET:
				{
					result = HttpRequest.get(mUrl).connectTimeout(5 * 1000).readTimeout(5 * 1000).body();
					break;
				}
				
				case ProtoHttpRetry.TYPE_POST:
				{
					// The params string is written as the raw POST body.
					result = HttpRequest.post(mUrl).connectTimeout(5 * 1000).readTimeout(5 * 1000).send(mUrlParams).body();
					break;
				}
			}
			
            ProtoLog.log("HttpRetryTask.run, result="+result);
            
			mMgr.getSDK().getListener().onHttpRetryRes(0, mSequence, mType, mUrl, mUrlParams);
		}
		catch(HttpRequest.HttpRequestException ex)
        {
        	ProtoLog.error("HttpRetryTask.run, exception="+ex.getMessage());
			mMgr.getSDK().getListener().onHttpRetryRes(100, mSequence, mType, mUrl, mUrlParams);
        }
        catch(Exception ex)
        {
        	ProtoLog.error("HttpRetryTask.run, exception="+ex.getMessage());
			mMgr.getSDK().getListener().onHttpRetryRes(1, mSequence, mType, mUrl, mUrlParams);
        }		
	}
}
