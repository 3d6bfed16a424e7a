package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng socialize's service factory: one service per descriptor. The Sina sign-in
 * service is not rebuilt, so an authorization answers as the user cancelling it, and a user-info
 * request answers with no user.
 */
public class UMServiceFactory {
	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService() {
				private final SocializeConfig mConfig = new SocializeConfig();

				public SocializeConfig getConfig() {
					return mConfig;
				}

				public void doOauthVerify(Context context, SHARE_MEDIA media, SocializeListeners.UMAuthListener listener) {
					listener.onStart(media);
					listener.onCancel(media);
				}

				public void getUserInfo(Context context, SocializeListeners.FetchUserListener listener) {
					listener.onStart();
					listener.onComplete(UMInfoAgent.isOauthed(context, SHARE_MEDIA.SINA) ? 200 : 40000, null);
				}
			};
			sServices.put(descriptor, service);
		}
		return service;
	}
}
