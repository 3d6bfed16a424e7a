package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

/** Stand-in for Umeng socialize's service (see UMServiceFactory). */
public interface UMSocialService {
	/**
	 * Only these three of Umeng's service methods exist here.
	 */
	SocializeConfig getConfig();

	void doOauthVerify(Context context, SHARE_MEDIA media, SocializeListeners.UMAuthListener listener);

	void getUserInfo(Context context, SocializeListeners.FetchUserListener listener);
}
