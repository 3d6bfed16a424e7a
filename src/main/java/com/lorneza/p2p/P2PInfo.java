/*
 * Holds the server address, two local address and port pairs and one peer pair. The checks treat
 * null and empty strings alike, and release restores every field to its initial value.
 */
package com.lorneza.p2p;

public class P2PInfo {
	public String mSrvIP = null;
	public String mIP1 = null;
	public int mPort1 = 0;
	public String mIP2 = null;
	public int mPort2 = 0;
	public String mPeerIP = null;
	public int mPeerPort = 0;

	public boolean hasSelfIP() {
		return (mIP1 != null && mIP1.length() > 0) || (mIP2 != null && mIP2.length() > 0);
	}

	public boolean hasPeerIP() {
		return (mPeerIP != null && mPeerIP.length() != 0);
	}
	
	public void release() {
		mSrvIP = null;
		mIP1 = null;
		mPort1 = 0;
		mIP2 = null;
		mPort2 = 0;
		mPeerIP = null;
		mPeerPort = 0;
	}
}
