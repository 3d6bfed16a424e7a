/*
 * Common Runnable base for the login tasks. It stamps the creation time on construction and the
 * start time when run is called, and it carries a cancel flag.
 */
package com.lorneza.login.task;

import java.util.Calendar;

public class BaseTask implements Runnable {

    private String mName = null;
    private long mStampNew = 0;
    private long mStampRun = 0;
    private boolean mCanneled = false;

    public BaseTask(String name){
        mName = name;
        mStampNew = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void run() {
        mStampRun = Calendar.getInstance().getTimeInMillis();
    }

    public void cannel() {
        mCanneled = true;
    }

    public boolean isCanneled() {
        return mCanneled;
    }
}
