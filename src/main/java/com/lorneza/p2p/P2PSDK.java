/*
 * Thin front end that forwards each call to one P2PMgr built with the caller's listener. The
 * listener interface receives the preparation, connection and data events.
 */
package com.lorneza.p2p;

public class P2PSDK {
	private P2PMgr mMgr = null;

	public P2PSDK(IP2PListener listener) {
		mMgr = new P2PMgr(listener);
	}

	public void prepare() {
		mMgr.prepare();
	}

	public void punch(String peerIP) {
		mMgr.punch(peerIP);
	}

	public void send(byte[] buf, int offset, int len) {
		mMgr.send(buf, offset, len);
	}

	public void release() {
		mMgr.release();
	}

	public boolean isReady() {
		return mMgr.isReady();
	}
	
	public static interface IP2PListener {
		/**
		 * Receives the local SDP text from P2PMgr, with line breaks normalized to \n.
		 */
		public void onPrepared(String peerIP);

		public void onConnected();

		public void onDisconnected();

		public void onData(byte[] data);
	}
}
