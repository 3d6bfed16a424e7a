/*
 * Thin wrappers that log messages under one fixed tag at info, error and debug levels.
 */
package com.lorneza.audio.utils;

import android.util.Log;

public class AudioLog
{
	public static void log(String msg)
	{
		Log.i("topcall-a", msg);
	}


	public static void error(String msg)
	{
		Log.e("topcall-a", msg);
	}


	public static void debug(String msg)
	{
		Log.d("topcall-a", msg);
	}
}
