package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for Umeng socialize's authorization state: no platform is ever authorized here. */
public class UMInfoAgent {
	public static boolean isOauthed(Context context, SHARE_MEDIA media) {
		return false;
	}
}
