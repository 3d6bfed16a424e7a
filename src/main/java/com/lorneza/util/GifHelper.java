package com.lorneza.util;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

/**
 * Decodes a GIF into whole frames with android-gif-drawable's GifDecoder. read and readFirstFrame
 * return STATUS_OK (0) once frames are decoded, else an error status and no frames.
 */
public class GifHelper {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * One full-size frame and how long it shows, in milliseconds.
	 */
	public static class GifFrame {
		public Bitmap image;
		public int delay;

		public GifFrame(Bitmap im, int del) {
			image = im;
			delay = del;
		}
	}

	private GifFrame[] mFrames = null;

	public int read(InputStream is) {
		return decode(is, Integer.MAX_VALUE);
	}

	public int readFirstFrame(InputStream is) {
		return decode(is, 1);
	}

	public GifFrame[] getFrames() {
		return mFrames;
	}

	/**
	 * Looks only at the "GIF8" signature; the stream is read past it.
	 */
	public boolean isGif(InputStream is) {
		if (is == null) {
			return false;
		}
		byte[] head = new byte[4];
		try {
			int n = 0;
			while (n < 4) {
				int r = is.read(head, n, 4 - n);
				if (r < 0) {
					return false;
				}
				n += r;
			}
		} catch (IOException e) {
			return false;
		}
		return head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
	}

	private int decode(InputStream is, int maxFrames) {
		mFrames = null;
		if (is == null) {
			return STATUS_OPEN_ERROR;
		}
		GifDecoder decoder = null;
		try {
			decoder = new GifDecoder(new InputSource.InputStreamSource(
					is.markSupported() ? is : new BufferedInputStream(is)));
			int count = Math.min(decoder.getNumberOfFrames(), maxFrames);
			GifFrame[] frames = new GifFrame[count];
			for (int i = 0; i < count; i++) {
				Bitmap bmp = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
				decoder.seekToFrame(i, bmp);
				frames[i] = new GifFrame(bmp, decoder.getFrameDuration(i));
			}
			mFrames = count > 0 ? frames : null;
		} catch (Throwable e) { // IOException for bad data, UnsatisfiedLinkError without the decoder library
			return STATUS_FORMAT_ERROR;
		} finally {
			if (decoder != null) {
				decoder.recycle();
			}
		}
		return mFrames == null ? STATUS_FORMAT_ERROR : STATUS_OK;
	}
}
