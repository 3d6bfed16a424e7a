/*
 * Keeps the last 50 peer-to-peer RTT samples, dropping the oldest first, and reports their integer
 * mean, or 100 when empty; for example 90, 110 and 121 average to 107.
 */
package com.lorneza.medianet;

import java.util.concurrent.CopyOnWriteArrayList;

public class MNetVideoRttMgr {
	private static final int MAX_RTT_NUM = 50;
	private MNetMgr mMgr = null;
	private CopyOnWriteArrayList<Integer> mP2pRttList = new CopyOnWriteArrayList<Integer>();

	public MNetVideoRttMgr(MNetMgr mgr) {
		this.mMgr = mgr; 
	}

	public void addP2pRtt(int rtt) {
		if (mP2pRttList.size() >= MAX_RTT_NUM){
			mP2pRttList.remove(0);
		}

		mP2pRttList.add(rtt);
	}

	public int getP2pAvgRtt() {
		int average = 100;
		int sum = 0;
		if (!mP2pRttList.isEmpty()) {
			for (int rtt : mP2pRttList) {
				sum += rtt;
			}

			average = sum / mP2pRttList.size();
		}

		return average;
	}
}
