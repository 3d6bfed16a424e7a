package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK's share response: the result code of a request. */
public class BaseResponse {
	public int errCode;
}
