/*
 * Runs Runnables one at a time on a single background HandlerThread, reached through getInstance.
 * The two post methods queue a task, with or without a delay. If the Handler refuses a task, the
 * worker tears its thread down with release and starts a fresh one with init; the refused task is
 * not queued again.
 */
package com.lorneza.protobase;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ProtoWorker {

	public static final int TASK_PRIORITY_NORMAL = 0;
	public static final int TASK_PRIORITY_LOW = 1;
	public static final int TASK_PRIORITY_HIGH = 2;
	
	private static ProtoWorker sInstance = null;
	
	public static ProtoWorker getInstance() {
		if (sInstance == null)
			sInstance = new ProtoWorker();
		return sInstance;
	}
	
	private ProtoWorker() {
		init();
	}
	
	private HandlerThread mThread = null;
	private Looper mLooper = null;
	private Handler mHandler = null;
	
	public void post(Runnable task) {
		// Handler.post returns false when its looper is exiting; only the thread is rebuilt here.
		if (mHandler.post(task) == false) {
			ProtoLog.error("ProtoWorker.post, failed!!!.");
			release();
			init();
		}	
	}
	
	public void post(Runnable task, int millsec) {
		if (mHandler.postDelayed(task, millsec) == false) {
			ProtoLog.error("ProtoWorker.post, failed!!!, delay=" + millsec);
			release();
			init();
		}	
	}
	
	/**
	 * Removes only pending runs of this exact Runnable; a run already in progress carries on.
	 */
	public void cannel(Runnable task) {
		mHandler.removeCallbacks(task);
	}
	
	public void release() {
		ProtoLog.log("ProtoWorker.release.");
		
		// After a release, all three fields are null, so a second call returns at once.
		if (mLooper == null || mThread == null || mHandler == null)
			return;
		
		mLooper.quit();
		// Waits at most 100 × 20 ms, about 2 seconds, for the thread to end, then carries on
		// either way.
		for (int i = 0; i < 100; ++i) {
			if (mThread.isAlive() == false) {
				ProtoLog.log("ProtoWorker.release, stopped at i=" + i);
				break;
			} else {
				sleep(20);
			}
		}
		
		// Clearing sInstance makes the next getInstance build a new worker; when release is called
		// from post, the init that follows sets sInstance back to this object.
		sInstance = null;
		mThread = null;
		mLooper = null;
		mHandler = null;
		
		ProtoLog.log("ProtoWorker.release, done.");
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
		} catch (Exception e) {
			
		}
	}
}
