/*
 * Thin GIF wrappers that decode a stream with a new GifHelper on each call. They return all
 * frames, the first frame or the last frame, and return null when the read status is not
 * STATUS_OK.
 */
package com.lorneza.util;

import java.io.InputStream;

public class CommonUtil {
	public static GifHelper.GifFrame[] getGif(InputStream is) {
		GifHelper gifHelper = new GifHelper();
		int status = gifHelper.read(is);
		if (status == GifHelper.STATUS_OK) {
			return gifHelper.getFrames();
		} else {

			return null;
		}
	}
	
	public static boolean isGif(InputStream is) {
		GifHelper gifHelper = new GifHelper();
		return gifHelper.isGif(is);
	}
	
	/**
	 * Assumes getFrames is non-empty after a successful first-frame read; an empty array would
	 * throw at index 0.
	 */
	public static GifHelper.GifFrame getFirstFrameOfGif(InputStream is) {
		GifHelper gifHelper = new GifHelper();
		int status = gifHelper.readFirstFrame(is);
		if (status == GifHelper.STATUS_OK) {
			GifHelper.GifFrame[] frames = gifHelper.getFrames();
			return frames[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Decodes the whole stream. Failure, a null array or zero frames each return null.
	 */
	public static GifHelper.GifFrame getLastFrameOfGif(InputStream is) {
		GifHelper gifHelper = new GifHelper();
		GifHelper.GifFrame[] frames = null;
		int status = gifHelper.read(is);
		if (status == GifHelper.STATUS_OK) {
			frames = gifHelper.getFrames();
		}
		if (frames != null) {
			int len = frames.length;
			if (len > 0) {
				return frames[len - 1];
			}
		}
		return null;
	}
}
