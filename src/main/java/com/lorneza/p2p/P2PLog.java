/*
 * Sends info, error and debug messages to the Android log under one fixed tag.
 */
package com.lorneza.p2p;

import android.util.Log;

public class P2PLog {
	public static void log(String text) {
		Log.i("topcall-p2p", text);
	}

	public static void error(String text) {
		Log.e("topcall-p2p", text);
	}
	
	public static void debug(String text) {
		Log.d("topcall-p2p", text);
	}
}
