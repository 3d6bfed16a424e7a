/*
 * Plays an MP4 file with the platform MediaPlayer on the SDK's second surface from its own thread.
 * startPlay notes the start time and starts the thread, and run prepares and starts the player,
 * then polls every 20 ms until it is interrupted, asked to stop, or the clip's duration plus one
 * second has passed since startPlay. After that it stops and releases the player. stopPlay raises
 * the stop flag, interrupts, and waits up to about one second for the thread to end.
 */
package com.lorneza.video.utils;

import android.media.MediaPlayer;

import com.lorneza.video.VideoSDK;

public class MP4Player extends Thread {
	private VideoSDK mVideoSDK = null;
	private int mOritation = 0;
	private String mFilename = null;
	private VideoSDK.IPlayFileListener mListener = null;

	private boolean mStarted = false;
	private volatile boolean mStopping = false;
	private Thread mThread = null;

	private long mStartPlayTime = 0;

	private MediaPlayer mPlayer = null;

	public MP4Player(VideoSDK sdk, int oritation, String filename,
			VideoSDK.IPlayFileListener listener) {
		mVideoSDK = sdk;
		mOritation = oritation;
		mFilename = filename;
		mListener = listener;
	}

	public int startPlay() {
		VideoLog.log("MP4Player.startPlay.");
		// mStarted rejects a second start while a playback is running.
		if (mStarted) {
			VideoLog.error("MP4Player.startPlay, already started.");
			return VideoSDK.ERROR_ALREADY_PLAYING;
		}

		mStarted = true;
		mStartPlayTime = System.currentTimeMillis();
		start();
		return VideoSDK.ERROR_OK;
	}

	public void stopPlay() {
		VideoLog.log("MP4Player.stopPlay.");
		if (!mStarted) {
			VideoLog.log("MP4Player.stopPlay, not started.");
			return;
		}
		mStopping = true;
		int cnt = 0;
		interrupt();

		// Polls up to 100 times at 10 ms, about one second, for run to finish; mThread is only set
		// inside run, so it is null if the thread never got there.
		while (cnt++ < 100) {
			if (mThread == null) {
				VideoLog.log("MP4Player.stopPlay, mThread==null.");
				break;
			}
			if (!mThread.isAlive()) {
				VideoLog.log("MP4Player.stopPlay, real stopped.");
				break;
			}
			sleep(10);
		}
		// After the loop runs out cnt is 101, so this test holds only when neither break fired.
		if (cnt > 100) {
			VideoLog.error("MP4Player.stopPlay, fail to stop AudioFilePlayer thread.");
		}
		mStopping = false;

		mStarted = false;
		mStartPlayTime = 0;
	}

	@Override
	public void run() {
		mThread = Thread.currentThread();

		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mFilename);
			mPlayer.setDisplay(mVideoSDK.getSurface2().getHolder());
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception exp) {
			VideoLog.error("MP4Player.run, expcetion=" + exp.getMessage());
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			return;
		}

		// Example: for a 5000 ms clip the loop ends once more than 6000 ms have passed since
		// startPlay.
		while (!Thread.interrupted() && !mStopping) {
			sleep(20);
			if ((mPlayer == null)
					|| ((System.currentTimeMillis() - mStartPlayTime) > (mPlayer
							.getDuration() + 1000))) {
				break;
			}
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * The swallowed InterruptedException clears the interrupt status, so the run loop also needs
	 * mStopping to see a stop request.
	 */
	private void sleep(int millsec) {
		try {
			Thread.sleep(millsec);
		} catch (Exception exp) {
		}
	}
}
