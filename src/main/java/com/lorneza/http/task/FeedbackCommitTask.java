/*
 * Sends a user feedback message, with the device model and user id, as a GET query and logs the
 * server reply; no listener learns the outcome, and failures are only logged.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class FeedbackCommitTask extends HttpBaseTask 
{
	private HttpMgr mHttpMgr = null;
	private String    mUid = null;
	private String    mModel = null;
	private String    mMsg = null;
	
	public FeedbackCommitTask(HttpMgr httpMgr, int uid, String model, String msg) 
	{
		super("FeedbackCommitTask");
		mHttpMgr = httpMgr;
		mUid = "" + uid;
		mModel = model;
		mMsg = msg;
	}
	@Override
	public void run() 
	{
		super.run();
		
		// Model and message are URL-encoded with the platform default charset; the numeric uid
		// needs no encoding.
		String url = "https://udb.messenger.example/feedback.php?u=" + mUid + "&m=" + URLEncoder.encode(mModel) + "&t=" + URLEncoder.encode(mMsg);
		ProtoLog.log("FeedbackCommitTask.run, url=" + url);
		try 
		{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
			ProtoLog.log("FeedbackCommitTask.run, result=" + result);
		}
		catch (Exception e) 
		{
			ProtoLog.error("FeedbackCommitTask.run, exception=" + e.getMessage()); 
		} 
	}
}
