/*
 * Loads the tpvideo native library on the first call only, tracked by a static flag.
 */
package com.lorneza.video.ffmpeg;

public class FFMpeg {

	private static boolean s_loaded = false;
	
	public static void loadLibrary() {
		if (!s_loaded) {
			System.loadLibrary("tpvideo");
			s_loaded = true;
		}
	}
}
