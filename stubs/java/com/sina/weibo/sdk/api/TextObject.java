package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK's text share object: the text to share. */
public class TextObject {
	public String text;
}
