package com.lorneza.protobase;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * High-priority worker
 */
public class ProtoHPWorker {

	/**
	 * Single handler thread run at MAX_PRIORITY. release() clears sInstance, so the next
	 * getInstance() builds a fresh thread.
	 */
	private HandlerThread mThread = null;
	private Looper mLooper = null;
	private Handler mHandler = null;
	
	private static ProtoHPWorker sInstance = null;
	
	private ProtoHPWorker() {
		
		init();
	}
	
	public static ProtoHPWorker getInstance() {

		if (sInstance == null) {
			sInstance = new ProtoHPWorker();
		}
		return sInstance;
	}
	
	/**
	 * post task
	 * task info is shown as follow:
	 *               task running schedule
	 * ----------------------------------------------------------------->time
	 *  task --> post
	 *  task  -->  post 
	 *  task  -->  post
	 * 
	 */
	public void post(Runnable task) {

		// post fails once the looper is quitting. The thread is then rebuilt, but this task is not
		// posted again.
		if (!mHandler.post(task)) {
			ProtoLog.error("ProtoHPWorker.post, failed!!!.");
			release();
			init();
		}
	}
	
	/**
	 * post task, delay
	 * task info is shown as follow:
	 *              task running schedule
	 * ----------------------------------------------------------------->time
	 *   <--delay-->task --> post 
	 *           <--delay--> task --> post 
	 *                   <--delay--> task --> post 
	 * 
	 */
	public void post(Runnable task, int millsec) {

		if (!mHandler.postDelayed(task, millsec)) {
			ProtoLog.error("ProtoHPWorker.post, failed!!!, delay=" + millsec);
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

		ProtoLog.log("ProtoHPWorker.release.");

		if (mLooper == null || mThread == null || mHandler == null) {
			return; 
		}

		// quit() drops pending tasks. Then wait up to 100 x 20 ms, about 2 s, for the thread to
		// end.
		mLooper.quit();
		for (int i = 0; i < 100; i++) {
			if (!mThread.isAlive()) {
				ProtoLog.log("ProtoHPWorker.release, stopped at i=" + i);
				break;
			}
			sleep(20);
		}
		sInstance = null;
		mThread = null;
        mLooper = null;
        mHandler = null;

        ProtoLog.log("LoginHPWorker.release, done.");
	}

	private void init() {

		mThread = new HandlerThread("LoginHPWorker");
        mThread.start();
        // getLooper() blocks until the new thread has prepared its looper, so the Handler gets a
        // live one.
        mLooper = mThread.getLooper();
        mHandler = new Handler(mLooper);

        mThread.setPriority(Thread.MAX_PRIORITY);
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
