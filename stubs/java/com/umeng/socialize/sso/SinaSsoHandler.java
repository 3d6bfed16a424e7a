package com.umeng.socialize.sso;

/** Stand-in for Umeng socialize's Sina Weibo single-sign-on handler. */
public class SinaSsoHandler extends UMSsoHandler {
	public int getRequestCode() {
		return 5650;
	}
}
