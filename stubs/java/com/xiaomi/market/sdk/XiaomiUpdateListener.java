package com.xiaomi.market.sdk;

/** Stand-in for the Xiaomi market update SDK's result callback. */
public interface XiaomiUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
