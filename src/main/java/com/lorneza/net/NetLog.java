/*
 * Writes informational messages to the Android log under one fixed tag.
 */
package com.lorneza.net;

import android.util.Log;

public class NetLog {
	public static void log(String message) {
		Log.i("topcall", message);
	}
}
