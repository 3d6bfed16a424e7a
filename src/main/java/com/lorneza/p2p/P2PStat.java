/*
 * Counts lost and received packets and reports losses as a whole-number percentage of received
 * ones.
 */
package com.lorneza.p2p;

public class P2PStat {
	private int mLost = 0;
	private int mReceived = 0;
	public P2PStat() {
	}

	public void reset() {
		mLost = 0;
		mReceived = 0;
	}

	public void onLost() {
		mLost++;
	}

	public void onReceived() {
		mReceived++;
	}

	public int getLostRate() {
		if (mReceived == 0) {
			return 0;
		}
		// Integer division truncates: 3 lost of 40 received gives 300 / 40 = 7.
		return mLost * 100 / mReceived;
	}
}
