/*
 * Java side of the native tpp2p library. The static block loads the library when the class loads
 * and only logs a failure. The native methods open, close, exchange SDP text, punch and send.
 * Static callbacks forward prepared, connect, disconnect and data events to the P2PMgr stored by
 * the last constructor call. mReady records the latest connect or disconnect.
 */
package com.lorneza.p2p.pjnath;

import android.util.Log;

import com.lorneza.p2p.P2PLog;
import com.lorneza.p2p.P2PMgr;

public class PJNATH {
	private static boolean mReady = false;
	/**
	 * Because this is static, building a second PJNATH redirects all callbacks to the newer
	 * manager.
	 */
	private static P2PMgr mP2PMgr = null;

	static {
		try {
			System.loadLibrary("tpp2p");
			Log.i("topcall", "P2PSDK, tpp2p loaded.");
		} catch (UnsatisfiedLinkError e) {
			Log.e("topcall", "P2PSDK, load library tpp2p fail.");
		}
	}

	public PJNATH(P2PMgr mgr) {
		mP2PMgr = mgr;
	}

	public static void onPrepared() {
		P2PLog.log("PJNATH.onPrepared.");
		if (mP2PMgr != null) {
			mP2PMgr.onPrepared();
		}
	}

	public static void onConnected() {
		P2PLog.log("PJNATH.onConnected.");
		mReady = true;
		if (mP2PMgr != null) {
			mP2PMgr.onConnected();
		}
	}

	public static void onDisconnected() {
		P2PLog.log("PJNATH.onDisconnected.");
		mReady = false;
		if (mP2PMgr != null) {
			mP2PMgr.onDisconnected();
		}
	}

	public static void onData(byte[] buf) {
		if (mP2PMgr != null) {
			mP2PMgr.onData(buf);
		}
	}

	public static boolean isReady() {
		return mReady;
	}

	public native void open();

	public native void close();

	public native String getLocalSDP(); // 取得本地SDP信息

	public native void punch();

	public native void setRemoteSDP(String sdp, int len); // 设置对方sdp信息

	public native void send(byte[] buf, int len);
}
