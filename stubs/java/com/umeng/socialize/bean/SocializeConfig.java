package com.umeng.socialize.bean;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng socialize's configuration. Sina SSO needs the Weibo client app, which the
 * package manager is asked for.
 */
public class SocializeConfig {
	private UMSsoHandler mSsoHandler = null;
	private final Map<SHARE_MEDIA, String> mFollows = new HashMap<SHARE_MEDIA, String>();
	private String mSinaCallbackUrl = null;
	private SocializeListeners.MulStatusListener mFollowListener = null;

	public static boolean isSupportSinaSSO(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Keeps one handler only, so a second replaces the first; Umeng keeps one per request code.
	 */
	public void setSsoHandler(UMSsoHandler handler) {
		mSsoHandler = handler;
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return (mSsoHandler != null && mSsoHandler.getRequestCode() == requestCode) ? mSsoHandler : null;
	}

	public void addFollow(SHARE_MEDIA media, String uid) {
		mFollows.put(media, uid);
	}

	public void setSinaCallbackUrl(String url) {
		mSinaCallbackUrl = url;
	}

	public void setOauthDialogFollowListener(SocializeListeners.MulStatusListener listener) {
		mFollowListener = listener;
	}
}
