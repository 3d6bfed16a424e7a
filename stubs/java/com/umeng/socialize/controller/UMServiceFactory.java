package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Umeng socialize's service factory: one service per descriptor. The Sina sign-in
 * service is not rebuilt: an authorization signs in as the Weibo user of the setting
 * umeng.weibo.user ("uid,nick", see UMInfoAgent) with a fresh token, and a user-info request then
 * answers with that user; with no setting an authorization answers as the user cancelling it, and
 * a user-info request with no user.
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
					String[] user = UMInfoAgent.weiboUser();
					if (user == null || media != SHARE_MEDIA.SINA) {
						listener.onCancel(media);
						return;
					}
					UMInfoAgent.setOauthed(true);
					Bundle value = new Bundle();
					value.putString("uid", user[0]);
					value.putString("userName", user[1]);
					value.putString("access_token", UUID.randomUUID().toString());
					listener.onComplete(value, media);
				}

				public void getUserInfo(Context context, SocializeListeners.FetchUserListener listener) {
					listener.onStart();
					String[] user = UMInfoAgent.weiboUser();
					if (user == null || !UMInfoAgent.isOauthed(context, SHARE_MEDIA.SINA)) {
						listener.onComplete(40000, null);
						return;
					}
					SocializeUser info = new SocializeUser();
					info.mLoginAccount = new SnsAccount(user[1], null, "sina");
					info.mAccounts = Collections.singletonList(info.mLoginAccount);
					listener.onComplete(200, info);
				}
			};
			sServices.put(descriptor, service);
		}
		return service;
	}
}
