package com.xiaomi.market.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Xiaomi market update agent. There is no market server to ask, so a check
 * answers "no update" (status 1); with the Wi-Fi-only setting and no Wi-Fi it answers status 2
 * (not checked), and with no network at all status 3. It shows no popup.
 */
public class XiaomiUpdateAgent {
	private static boolean sOnlyWifi = false;
	private static XiaomiUpdateListener sListener = null;

	public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(XiaomiUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		int status = 1;
		if (info == null || !info.isConnected()) {
			status = 3;
		} else if (sOnlyWifi && info.getType() != ConnectivityManager.TYPE_WIFI) {
			status = 2;
		}
		if (sListener != null) {
			sListener.onUpdateReturned(status, null);
		}
	}
}
