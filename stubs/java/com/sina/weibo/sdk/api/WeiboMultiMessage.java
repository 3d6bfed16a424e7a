package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK's share message: carries the text object. */
public class WeiboMultiMessage {
	public TextObject textObject;
}
