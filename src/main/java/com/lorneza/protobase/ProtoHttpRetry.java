/*
 * Holds one HTTP request to retry: get, post or image post, its URL and parameters, a sequence
 * number, a stamp and the attempt count.
 */
package com.lorneza.protobase;

public class ProtoHttpRetry {

	public static final int TYPE_GET = 0;
	public static final int TYPE_POST = 1;
	public static final int TYPE_POST_IMG = 2;
	public static final int RETRY_LIMIT = 10;
	
	public int sequence = 0;
	public int type = TYPE_GET;
	public String url = "";
	public String urlParams = "";
	public long stamp = 0;
	public int retryTimes = 0;
}
