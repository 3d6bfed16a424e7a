package com.xiaomi.market.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Stand-in for the Xiaomi market update agent. A check asks the market (the HTTP stand-in's
 * updateinfo, on its own thread) whether a newer version code of the app's package is there:
 * status 0 (update) or 1 (no update), 4 when the market can't be reached; with the Wi-Fi-only
 * setting and no Wi-Fi it answers status 2 (not checked), and with no network at all status 3.
 * It shows no popup and downloads nothing.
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
		final XiaomiUpdateListener listener = sListener;
		if (info == null || !info.isConnected()) {
			answer(listener, 3);
		} else if (sOnlyWifi && info.getType() != ConnectivityManager.TYPE_WIFI) {
			answer(listener, 2);
		} else {
			int versionCode = 0;
			try {
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				// asks as version 0
			}
			final String url = "http://market.xiaomi.example/updateinfo?packageName=" + context.getPackageName()
					+ "&versionCode=" + versionCode;
			new Thread(new Runnable() {
				public void run() {
					int status = 4;
					try (InputStream in = new URL(url).openStream()) {
						JSONObject res = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
						status = res.getInt("update") == 1 ? 0 : 1;
					} catch (Exception e) {
						status = 4;
					}
					answer(listener, status);
				}
			}, "XiaomiUpdateAgent").start();
		}
	}

	private static void answer(XiaomiUpdateListener listener, int status) {
		if (listener != null) {
			listener.onUpdateReturned(status, status == 0 ? new UpdateResponse() : null);
		}
	}
}
