package com.lorneza.protobase;

import android.util.Log;

/**
 * All levels share the tag "topcall", so one logcat filter shows every message.
 */
public class ProtoLog {

	/**
	 * normal running log
	 */
	public static void log(String msg) {
		Log.i("topcall", msg);
	}
	
	/**
	 * exception or error log
	 */
	public static void error(String msg) {
		Log.e("topcall", msg);
	}
	
	/**
	 * debug log
	 */
	public static void debug(String msg) {
		Log.d("topcall", msg);
	}
}
