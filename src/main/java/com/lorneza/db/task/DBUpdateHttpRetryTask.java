/*
 * Builds a ProtoHttpRetry record from the request type, url, parameters and retry count. It gives
 * the record the retry table's next sequence number and saves it through updateHttpRetry.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

public class DBUpdateHttpRetryTask implements Runnable
{
	private String mUrlParams = null;
	private String mUrl = null;
	private int mType = 0;
	private int mRetryTimes = 0;

	public DBUpdateHttpRetryTask(int type, String url, String urlParams, int retryTimes)
	{
		mType = type;
		mUrl = url;
		mUrlParams = urlParams;
		mRetryTimes = retryTimes;
	}

	@Override
	public void run()
	{
		ProtoHttpRetry httpRetry = new ProtoHttpRetry();
		// The sequence is taken from the retry table when the task runs, not when it is
		// constructed.
		httpRetry.sequence = DBService.getInstance().getHttpRetryTable().getNextHttpRetrySequence();
		httpRetry.type = mType;
		httpRetry.url = mUrl;
		httpRetry.urlParams = mUrlParams;
		httpRetry.retryTimes = mRetryTimes;
		DBService.getInstance().getHttpRetryTable().updateHttpRetry(httpRetry);
		ProtoLog.log("DBAddHttpRetryTask.run, url="+httpRetry.url+", sequence="+httpRetry.sequence);
	}
}
