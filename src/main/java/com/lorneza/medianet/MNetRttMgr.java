/*
 * Records the last round-trip time and a running integer average, rebuilt on each add from average
 * times count plus the new value.
 */
package com.lorneza.medianet;

public class MNetRttMgr {
    private int mAvgRtt = 0;
    private int mNumRtt = 0;
    private int mLastRtt = 0;

    public void addRtt(int rtt) {
        long total = mAvgRtt * mNumRtt + rtt;
        mNumRtt++;
        mAvgRtt = (int)total / mNumRtt;
        mLastRtt = rtt;
    }

    public int getAvgRtt() {
        return mAvgRtt;
    }

    public int getLastRtt() {
        return mLastRtt;
    }
}
