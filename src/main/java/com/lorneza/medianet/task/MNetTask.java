/*
 * Base for worker tasks. It records creation time in the constructor and run time when a subclass
 * calls super.run(). getLifeTime therefore gives the queue delay in ms, or a large negative value
 * if run never ran, because mStampRun stays 0.
 */
package com.lorneza.medianet.task;

public class MNetTask implements Runnable {
	private String mName = null;
	private long mStampNew = 0;
	private long mStampRun = 0;
	private boolean mCanneled = false;

	public MNetTask(String name) {
		mName = name;
		mStampNew = System.currentTimeMillis();
	}

	public void run() {
		mStampRun = System.currentTimeMillis();
	}

	public void cannel() {
		mCanneled = true;
	}

	public boolean isCanneled() {
		return mCanneled;
	}

	public long getLifeTime() {
		return mStampRun - mStampNew;
	}
}
