/*
 * Sets a remark on a peer by sending a GET with the user id, the peer id and the converted remark
 * text, and never tells the listener the result. If HttpRequest throws its own request exception,
 * the URL and parameters go to the listener's retry queue. Any other exception is only logged.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.UriConvert;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

public class SetRemarkTask extends HttpBaseTask
{
	private HttpMgr mHttpMgr = null;
	private int mUid = 0;
	private int mPeer = 0;
	private String mRemark = null;
	
	public SetRemarkTask(HttpMgr lp, int uid, int peer, String remark)
	{
		super("SetRemarkTask");
		mHttpMgr = lp;
		mUid = uid;
		mPeer = peer;
		mRemark = remark;
	}

	@Override
	public void run()
	{
		super.run();

		String url = "https://api.example/setremark.php" ;
		String urlParams = "me=" + mUid 
			+ "&peer=" + mPeer 
			+ "&rmk=" + UriConvert.chineseToUtf8String(mRemark);
		ProtoLog.log("SetRemarkTask.run" 
			+ ", url=" + url
			+ ", urlParams=" + urlParams);

		try
		{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url + "?" + urlParams).connectTimeout(5000)
				.readTimeout(5000).body();
			ProtoLog.log("SetRemarkTask.run, result=" + result);
			//do nothing wether result is ok or not

		}
		catch (HttpRequest.HttpRequestException e)
		{
			ProtoLog.error("SetRemarkTask.run, exception=" + e.getMessage());

			// Requests are queued for a later attempt only on transport failures raised by
			// HttpRequest; a body returned by the server is never checked, so a rejected remark is
			// not retried.
			mHttpMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_POST, url, urlParams);
		}
		catch (Exception e)
		{
			ProtoLog.error("SetRemarkTask.run, exception=" + e.getMessage());
		}
	}
}
