/*
 * Runs MNetTask jobs one at a time on a single background HandlerThread started in the
 * constructor, either at once or after a delay; cannel drops pending runs of a task, and release
 * discards all queued work and quits the looper.
 */
package com.lorneza.medianet;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorneza.medianet.task.MNetTask;
import com.lorneza.protobase.ProtoLog;

public class MNetWorker {
	private HandlerThread mThread = null;
	private Looper mLooper = null;
	private Handler mHandler = null;

	public MNetWorker() {
		mThread = new HandlerThread("mnetworker");
		mThread.start();
		mLooper = mThread.getLooper();
		mHandler = new Handler(mLooper);
	}

	public void promotePriority() {
		// Process.setThreadPriority changes the calling thread, so this must run on the worker
		// thread itself, for example from a posted task.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
	}

	public void post(MNetTask task) {
		try {
			mHandler.post(task);
		} catch (Exception e) {
			ProtoLog.error("MNetWorker.post, e=" + e.getMessage());
		}
	}

	public void post(MNetTask task, int millsec) {
		try {
			mHandler.postDelayed(task, millsec);
		} catch (Exception e) {
			ProtoLog.error("MNetWorker.post, e=" + e.getMessage());
		}
	}

	public void cannel(MNetTask task) {
		mHandler.removeCallbacks(task);
	}

	public void release() {
		ProtoLog.log("MNetWorker.release.");

		if (mLooper != null && mThread != null && mHandler != null) {
			try {
				mHandler.removeCallbacksAndMessages(null);
				mLooper.quit();
				mThread.interrupt();

				ProtoLog.log("MNetWorker.release, done.");
			} catch (Exception e) {
				ProtoLog.error("MNetWorker.release, e=" + e.getMessage());
			}
		}
	}
}
