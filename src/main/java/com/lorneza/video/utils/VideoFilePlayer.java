/*
 * Plays back a file laid out as VideoWriter writes it: each frame as a 4-byte length then its
 * bytes, with a RecordHeader in the last 36 bytes. startPlay reads the whole file into memory,
 * parses the trailing header and starts the thread. run decodes each frame with the SDK's H.264
 * decoder, turns the NV21 output into a bitmap and draws it rotated onto the SDK's second surface,
 * 20 ms apart, then waits until the header's duration plus one second has passed before calling
 * onFinished. pausePlay and resumePlay flip a volatile flag the frame loop polls, and stopPlay
 * interrupts and waits for the thread.
 */
package com.lorneza.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.view.SurfaceView;

import com.lorneza.video.VideoSDK;
import com.lorneza.video.record.RecordHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoFilePlayer extends Thread {

	private VideoSDK mVideoSDK = null;
	private SurfaceView mSurface = null;
	private String mFilename = null;
	private VideoSDK.IPlayFileListener mListener = null;

	private FileInputStream mFileStream = null;
	private RecordHeader mHeader = null;
	/**
	 * Receives decoder output; the encoded input of each frame goes into a separate buffer local
	 * to run.
	 */
	private byte[] mBuffer = new byte[1024 * 128];

	private boolean mStarted = false;
	private volatile boolean mPaused = false;
	private long mStartPlayTime = 0;
	private int mPlayTime = 0;
	private Thread mThread = null;

	private ByteBuffer mFileBF = null;
	private int mFileLen = 0;

	private Rect mSrcRect = new Rect();
	private Rect mDestRect = new Rect();

	private volatile boolean mStopping = false;

	public VideoFilePlayer(VideoSDK sdk, String filename,
			VideoSDK.IPlayFileListener listener) {
		mVideoSDK = sdk;
		mSurface = mVideoSDK.getSurface2();
		mFilename = filename;
		mListener = listener;

		// Both rectangles are fixed here, so every frame of the full video size is scaled into the
		// surface's drawing area as it was at construction.
		mSrcRect.set(0, 0, mVideoSDK.getVideoWidth(), mVideoSDK.getVideoHeight());
		mSurface.getDrawingRect(mDestRect);
	}

	public int startPlay() {
		VideoLog.log("VideoFilePlayer.startPlay.");
		if (mStarted) {
			VideoLog.error("VideoFilePlayer.startPlay, already started.");
			return VideoSDK.ERROR_ALREADY_PLAYING;
		}

		try {
			File file = new File(mFilename);
			mFileStream = new FileInputStream(mFilename);

			// A file shorter than 36 bytes cannot hold the header, so it is rejected before any
			// read.
			if (file.length() < 36) {
				VideoLog.error("VideoFilePlayer.run, file size<36");
				try { mFileStream.close(); } catch (IOException e) { }
				reportError(VideoSDK.ERROR_INVALID_FILE);
				return VideoSDK.ERROR_INVALID_FILE;
			}

			mFileLen = (int) file.length();
			byte[] fullbuf = new byte[mFileLen];
			try {
				mFileStream.read(fullbuf);
				mFileStream.close();
			} catch (IOException exp) {
				VideoLog.log("VideoFilePlayer.run, exception=" + exp.getMessage());
				// Read failures, a missing file and a repeat thread start all return the raw code
				// 100 and report it through onError.
				reportError(100);
				return 100;
			}
			mFileBF = ByteBuffer.wrap(fullbuf);

			// the record header occupies the last 36 bytes of the file
			mFileBF.position(mFileLen - 36);
			mHeader = new RecordHeader();
			// Reads the header from the last 36 bytes; e.g. a 1036-byte file has its header at
			// byte 1000.
			mHeader.unmarshall(mFileBF);

			VideoLog.log("VideoFilePlayer.startPlay, duration="
					+ getDuration());

			try {
				mStartPlayTime = System.currentTimeMillis();
				// Set before start so run's final wait is measured from this moment.
				start();
			} catch (IllegalThreadStateException exp) {
				// A thread can be started only once. On a repeat start this is logged and
				// reported as an error.
				VideoLog.log("VideoFilePlayer.startPlay, got IllegalThreadStateException.");
				reportError(100);
				return 100;
			}

			mStarted = true;
			mPaused = false;
			return VideoSDK.ERROR_OK;
		} catch (FileNotFoundException exp) {
			VideoLog.error("VideoFilePlayer.run, exception=" + exp.getMessage());
			reportError(100);
			return 100;
		}
	}

	public void stopPlay() {
		if (!mStarted) {
			VideoLog.log("VideoFilePlayer.stopPlay, not started.");
			return;
		}
		mStopping = true;
		int cnt = 0;
		interrupt();

		// Same bounded wait as in MP4Player: at most 100 polls of 10 ms each.
		while (cnt++ < 100) {
			if (mThread == null) {
				VideoLog.log("VideoFilePlayer.stopPlay, mThread==null.");
				break;
			}
			if (!mThread.isAlive()) {
				VideoLog.log("VideoFilePlayer.stopPlay, real stopped.");
				break;
			}
			sleep(10);
		}
		if (cnt > 100) {
			VideoLog.error("VideoFilePlayer.stopPlay, fail to stop AudioFilePlayer thread.");
		}
		mStopping = false;

		mPaused = false;
		mStarted = false;
		mStartPlayTime = 0;
		mPlayTime = 0;
	}

	public void pausePlay() {
		if (mPaused) {
			return;
		}
		mPaused = true;
	}

	public void resumePlay() {
		if (!mPaused) {
			return;
		}
		mPaused = false;
	}

	public boolean isPlaying() {
		return mStarted;
	}

	/**
	 * With a zero duration in the header the file length in bytes is returned instead.
	 */
	public int getDuration() {
		int duration = mHeader.getDuration();
		if (duration==0){
			duration = mFileLen;
		}
		return duration;
	}

	public int getPlayPosition() {
		return mPlayTime;
	}

	@Override
	public void run() {
		byte[] buf = new byte[1024 * 128];
		mThread = Thread.currentThread();

		if (mListener != null) {
			mListener.onStarted();
		}

		// Frames start at byte 0, the header being only at the end.
		mFileBF.position(0);
		while (!Thread.interrupted() && !mStopping) {
			if (mPaused) {
				sleep(20);
				continue;
			}
			// Each record starts with a 4-byte big-endian length, the ByteBuffer default order.
			int len = mFileBF.getInt();
			// A bad length ends playback rather than throwing; e.g. a length of 70000 with only
			// 50000 bytes left stops the loop.
			if (len < 0 || len > 1024 * 128 || len > mFileBF.remaining()) {
				VideoLog.error("VideoFilePlayer.run, len>1024*128.");
				break;
			}
			// A zero-length record reads nothing but still calls playInternal with len 0.
			if (len != 0) {
				mFileBF.get(buf, 0, len);
			}
			playInternal(buf, len);
			sleep(20);

			// Stops once the position reaches the header; in a 1036-byte file a frame ending at
			// byte 1000 ends the loop.
			if (mFileBF.position() >= (mFileLen - 36)) {
				VideoLog.log("VideoFilePlayer.run, finish put data to Surface.");
				break;
			}
		}

		// Keeps the thread alive until the recorded duration plus one second has passed since
		// startPlay, so onFinished does not come early; with a zero duration this is one second.
		while (!Thread.interrupted() && !mStopping) {
			sleep(20);
			if ((System.currentTimeMillis() - mStartPlayTime) > (mHeader
					.getDuration() + 1000)) {
				break;
			}
		}

		VideoLog.log("VideoFilePlayer.run, stop playing.");
		// Cleared here so isPlaying turns false when playback ends by itself.
		mStarted = false;
		mStopping = false;

		if (mListener != null) {
			mListener.onFinished(mFilename);
		}
	}

	private void playInternal(byte[] buf, int len) {
		// decode returns the number of bytes written to mBuffer; 0 means no picture this time and
		// nothing is drawn.
		int declen = mVideoSDK.getH264Decoder().decode(buf, len, mBuffer,
				mBuffer.length);
		VideoLog.log("VideoFilePlayer.playInternal, len=" + len + ", declen="
				+ declen);
		if (declen != 0) {
			Bitmap bmp = getBitmapImageFromYUV(mBuffer,
					mVideoSDK.getVideoWidth(), mVideoSDK.getVideoHeight());
			if (bmp != null) {
				try {
					Canvas canvas = mSurface.getHolder().lockCanvas(null);
					if (canvas != null) {
						canvas.save();
						// Rotates 270 degrees about the surface centre before drawing, and restore
						// undoes it for the next lock.
						canvas.rotate(270, mDestRect.width() / 2, mDestRect.height() / 2);
						canvas.drawBitmap(bmp, mSrcRect, mDestRect, null);
						canvas.restore();
						mSurface.getHolder().unlockCanvasAndPost(canvas);
						// The bitmap is recycled only after a canvas was obtained and posted.
						bmp.recycle();
					}
				} catch (Exception exp) {
					VideoLog.error("VideoFilePlayer.playInternal, exception="
							+ exp.getMessage());
				}
			}
		}
	}

	private void reportError(int error) {
		if (mListener != null) {
			mListener.onError(error);
		}
	}

	private void sleep(int millsec) {
		try {
			Thread.sleep(millsec);
		} catch (Exception exp) {
		}
	}

	/**
	 * Converts NV21 by compressing it to a JPEG at quality 100 and decoding that back as an
	 * RGB_565 bitmap; BitmapFactory returns null when decoding fails, which playInternal skips.
	 */
	private static Bitmap getBitmapImageFromYUV(byte[] data, int width,
			int height) {
		YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height,
				null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
		byte[] jdata = baos.toByteArray();
		BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
		bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = BitmapFactory.decodeByteArray(jdata, 0, jdata.length,
				bitmapFatoryOptions);
		return bmp;
	}
}
