/*
 * Queues one HTTP request for a later retry by writing a row to the retry table. The row gets the
 * table's next sequence number and the current time as its stamp, and is logged with its url and
 * sequence.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

import java.util.Calendar;

public class DBAddHttpRetryTask implements Runnable {
	
	private int mType;
	private String mUrl;
	private String mUrlParams;
	private int mRetryTimes;
	
	public DBAddHttpRetryTask(int type, String url, String urlParams, int retryTimes) {
		mType = type;
		mUrl = url;
		mUrlParams = urlParams;
		mRetryTimes = retryTimes;
	}
	
	@Override
	public void run() {
		
		ProtoHttpRetry retry = new ProtoHttpRetry();
		
		// The sequence comes from the retry table itself, just before this row is inserted.
		retry.sequence = DBService.getInstance().getHttpRetryTable().getNextHttpRetrySequence();
		retry.type = mType;
		retry.url = mUrl;
		retry.urlParams = mUrlParams;
		retry.stamp = Calendar.getInstance().getTimeInMillis();
		retry.retryTimes = 0;
		
		DBService.getInstance().getHttpRetryTable().addHttpRetry(retry);
		ProtoLog.log("DBAddHttpRetryTask.run, url=" + retry.url + ", sequence=" + retry.sequence);
		
	}
		
}
