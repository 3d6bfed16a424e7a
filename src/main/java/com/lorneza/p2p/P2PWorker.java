/*
 * Runs posted Runnables one at a time on a single HandlerThread, reached through a lazily created
 * singleton. init starts the thread, waits for its Looper through getLooper and binds a Handler.
 * release quits the Looper, waits for the thread and clears every field. When a post is refused,
 * the worker tears down its thread and builds a new one on the same object.
 */
package com.lorneza.p2p;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class P2PWorker {
	private static P2PWorker sInstance = null;
	private HandlerThread mThread = null;
	private Looper mLooper = null;
	private Handler mHandler = null;
	public static final int TASK_PRIORITY_LOW = 1;
	public static final int TASK_PRIORITY_NORMAL = 0;
	public static final int TASK_PRIORITY_HIGH = 2;

	private P2PWorker() {
		this.init();
	}

	public static P2PWorker getInstance() {
		if (sInstance == null) {
			sInstance = new P2PWorker();
		}
		return sInstance;
	}

	public void post(Runnable task) {
		if (!this.mHandler.post(task)) {
			P2PLog.error("ProtoWorker.post, failed!!!.");
			// init sets sInstance back to this, undoing the null stored by release, so callers
			// keep the same worker with a fresh thread.
			this.release();
			this.init();
		}
	}

	public void post(Runnable task, int millsec) {
		if (!this.mHandler.postDelayed(task, millsec)) {
			P2PLog.error("ProtoWorker.post, failed!!!, delay=" + millsec);
			this.release();
			this.init();
		}
	}

	public void cannel(Runnable task) {
		mHandler.removeCallbacks(task);
	}

	public void release() {
		P2PLog.log("ProtoWorker.release.");
		if (mLooper == null || mThread == null || mHandler == null) {
			return;
		}
		mLooper.quit();
		// Polls up to 100 times at 20 ms, about 2 s in total, for the thread to end; after that
		// the fields are cleared whether it ended or not.
		for (int i = 0; i < 100; i++) {
			if (mThread.isAlive() == false) {
				P2PLog.log("ProtoWorker.release, stopped at i=" + i);
				break;
			}
			this.sleep(20);
		}
		sInstance = null;
		mThread = null;
		mLooper = null;
		mHandler = null;
		P2PLog.log("ProtoWorker.release, done.");
	}

	private void init() {
		mThread = new HandlerThread("ProtoWorker");
		mThread.start();
		mLooper = mThread.getLooper();
		mHandler = new Handler(mLooper);
		sInstance = this;
	}

	private void sleep(int millsecs) {
		try {
			Thread.sleep(millsecs);
		} catch (Exception ex) {
		}
	}
}
