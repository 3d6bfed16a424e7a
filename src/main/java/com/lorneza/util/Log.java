package com.lorneza.util;

/**
 * The app's log switch: messages reach android.util.Log only while DEBUG is on.
 */
public class Log {
	public static boolean DEBUG = true;

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, msg);
		}
	}
}
