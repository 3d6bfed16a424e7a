package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push client. The push service is not rebuilt: registering and setting
 * an alias reach nothing, and no message ever arrives.
 */
public class MiPushClient {
	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void setAlias(Context context, String alias, String category) {
	}
}
