package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng socialize's authorization state. There is no Weibo sign-in service here: the
 * Weibo user is a setting, the system property umeng.weibo.user, written "uid,nick". A platform is
 * authorized once a sign-in with that setting has completed.
 */
public class UMInfoAgent {
	private static boolean sOauthed = false;

	public static boolean isOauthed(Context context, SHARE_MEDIA media) {
		return sOauthed && media == SHARE_MEDIA.SINA;
	}

	static void setOauthed(boolean oauthed) {
		sOauthed = oauthed;
	}

	/** The Weibo user of the setting as {uid, nick}, or null when none is set. */
	static String[] weiboUser() {
		String value = System.getProperty("umeng.weibo.user", "");
		String[] user = value.split(",", 2);
		return user[0].trim().length() == 0 ? null : new String[] { user[0].trim(), user.length > 1 ? user[1].trim() : "" };
	}
}
