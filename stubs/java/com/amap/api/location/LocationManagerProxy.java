package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location manager. There is no positioning service here: the device's
 * position is a setting, the system property amap.location, written
 * "latitude,longitude,cityCode,city,district,street" (the parts after the longitude may be left
 * out). A request delivers that fix once on the main thread, unless the listener was removed
 * first; with no (or an unreadable) setting no fix ever arrives.
 */
public class LocationManagerProxy {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();
	private boolean mGpsEnable = false;

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public synchronized void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final AMapLocation loc = readSetting(mGpsEnable ? "gps" : provider);
		mListeners.add(listener);
		if (loc == null) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				synchronized (LocationManagerProxy.this) {
					if (!mListeners.contains(listener)) {
						return;
					}
				}
				listener.onLocationChanged(loc);
			}
		});
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		mListeners.remove(listener);
	}

	public synchronized void destory() {
		mListeners.clear();
	}

	private static AMapLocation readSetting(String provider) {
		String value = System.getProperty("amap.location");
		if (value == null) {
			return null;
		}
		String[] p = value.split(",", -1);
		try {
			AMapLocation loc = new AMapLocation(provider, part(p, 2), part(p, 3), part(p, 4), part(p, 5));
			loc.setLatitude(Double.parseDouble(p[0].trim()));
			loc.setLongitude(Double.parseDouble(p[1].trim()));
			loc.setTime(System.currentTimeMillis());
			return loc;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String part(String[] p, int i) {
		return i < p.length && p[i].trim().length() > 0 ? p[i].trim() : null;
	}
}
