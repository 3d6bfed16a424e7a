/*
 * Thin wrappers that send info, error and debug messages to the Android log under one shared tag.
 */
package com.lorneza.video.utils;

import android.util.Log;

public class VideoLog {

	public static void log(String msg) {
		Log.i("topcall", msg);
	}

	public static void error(String msg) {
		Log.e("topcall", msg);
	}

	public static void debug(String msg) {
		Log.d("topcall", msg);
	}
}
