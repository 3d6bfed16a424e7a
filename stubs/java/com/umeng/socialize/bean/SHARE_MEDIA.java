package com.umeng.socialize.bean;

/** Stand-in for Umeng socialize's platform list: only Sina Weibo is used. */
public enum SHARE_MEDIA {
	SINA
}
