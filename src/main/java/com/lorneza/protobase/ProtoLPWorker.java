/*
 * Runs posted tasks one at a time on a single background HandlerThread set to minimum priority,
 * shared through getInstance. init starts the thread and binds a Handler to its looper. release
 * quits the looper and clears the shared instance, so the next getInstance builds a new thread. A
 * failed post, which Handler reports when its looper is quitting, logs the failure, then releases
 * and re-inits this same object. The task is not queued again.
 */
package com.lorneza.protobase;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Low-priority worker
 */
public class ProtoLPWorker {

	private HandlerThread mThread = null;
	private Looper mLooper = null;
	private Handler mHandler = null;
	
	private static ProtoLPWorker sInstance = null;
	
	private ProtoLPWorker() {
		
		init();
	}
	
	public static ProtoLPWorker getInstance() {

		if (sInstance == null) {
			sInstance = new ProtoLPWorker();
		}
		return sInstance;
	}
	
	/**
	 * Post a task
	 */
	public void post(Runnable task) {

		if (!mHandler.post(task)) {
			ProtoLog.error("ProtoLPWorker.post, failed!!!.");
			release();
			init();
		}
	}
	
	/**
	 * The task is post execution with delay.
	 */
	public void post(Runnable task, int millsec) {

		if (!mHandler.postDelayed(task, millsec)) {
			ProtoLog.error("ProtoLPWorker.post, failed!!!, delay=" + millsec);
			release();
			init();
		}
	}
	/**
	 * cannel the task
	 */
	public void cannel(Runnable task){
		
		mHandler.removeCallbacks(task);
	}
	
	/**
	 *  release the resource for the worker thread
	 */
	public void release() {

		ProtoLog.log("ProtoLPWorker.release.");

		if (mLooper == null || mThread == null || mHandler == null) {
			return; 
		}

		mLooper.quit();
		// Waits at most 100 checks of 20 ms, about 2 s, for the thread to end, then clears the
		// fields whether it has ended or not.
		for (int i = 0; i < 100; i++) {
			if (!mThread.isAlive()) {
				ProtoLog.log("ProtoLPWorker.release, stopped at i=" + i);
				break;
			}
			sleep(20);
		}
		sInstance = null;
		mThread = null;
        mLooper = null;
        mHandler = null;

        ProtoLog.log("ProtoLPWorker.release, done.");
	}

	private void init() {

		mThread = new HandlerThread("ProtoLPWorker");
        mThread.start();
        mLooper = mThread.getLooper();
        mHandler = new Handler(mLooper);

        mThread.setPriority(Thread.MIN_PRIORITY);
        sInstance = this;
	}

	/**
	 *  sleep
	 */
	private void sleep(int millsecs) {

		try {
            Thread.sleep(millsecs);
        }
        catch (Exception e) {
        	// catch for sleep() 
        }
	}
}
