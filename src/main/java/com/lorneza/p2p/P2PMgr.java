/*
 * Drives one NAT traversal session. The constructor creates the native PJNATH binding and prepare
 * opens it. Results come back through onPrepared, onConnected, onDisconnected and onData, which
 * update mStatus and forward to the listener. punch runs a PunchTask on the P2PWorker thread. send
 * passes data only while mStatus is STATUS_READY, which onConnected sets and which onDisconnected
 * or release reset.
 */
package com.lorneza.p2p;

import java.util.Arrays;

import com.lorneza.p2p.pjnath.PJNATH;
import com.lorneza.p2p.task.PunchTask;

public class P2PMgr {
	public static final int STATUS_INIT = 0;
	public static final int STATUS_READY = 1;
	public static final int STATUS_PUNCHING = 2;

	private PJNATH mPjnath = null;
	private P2PStat mStat = null;
	private P2PInfo mInfo = null;
	private PunchTask mPunchTask = null;

	private int mStatus = STATUS_INIT;
	private int mDataSeq = 0;

	private P2PSDK.IP2PListener mListener;

	public P2PMgr(P2PSDK.IP2PListener listener) {
		mPjnath = new PJNATH(this);
		mListener = listener;
		mStat = new P2PStat();
		mInfo = new P2PInfo();
	}

	public void prepare() {
		mPjnath.open();
	}

	public void punch(String peerIP) {
		// Once connected, no new punch task is queued; any other status queues another one, even
		// if a punch is already posted.
		if (mStatus == STATUS_READY) {
			P2PLog.error("P2PMgr.punch, status==STATUS_READY, do nothing.");
			return;
		}

		mPunchTask = new PunchTask(this, peerIP);
		P2PWorker.getInstance().post(mPunchTask);
	}

	public void send(byte[] buf, int offset, int len) {
		// Data is dropped until connected; the len bytes of buf starting at offset are sent.
		if (mStatus == STATUS_READY) {
			// With offset 0, buf is handed over as is along with len; otherwise the range is
			// copied first, so offset 4 and len 10 send bytes 4 to 13 as a new 10-byte array.
			byte[] data = (offset == 0) ? buf : Arrays.copyOfRange(buf, offset, offset + len);
			mPjnath.send(data, len);
		}
	}

	public void release() {
		P2PLog.log("P2PMgr.release");
		mPjnath.close();
		mInfo.release();
		mStat.reset();
		mStatus = STATUS_INIT;
		P2PLog.log("P2PMgr.release exit");
	}

	public boolean isReady() {
		return mStatus == STATUS_READY;
	}

	public PJNATH getPJNATH() {
		return this.mPjnath;
	}

	public P2PInfo getP2PInfo() {
		return this.mInfo;
	}

	public void onPrepared() {
		String sdp = mPjnath.getLocalSDP();
		// Windows-style line breaks in the SDP become \n before the listener sees it.
		sdp = sdp.replace("\r\n", "\n");
		if (mListener != null) {
			mListener.onPrepared(sdp);
		}
	}

	public void onConnected() {
		P2PLog.log("P2PMgr.onConnected");
		mStatus = STATUS_READY;
		if (mListener != null) {
			mListener.onConnected();
		}
	}

	public void onDisconnected() {
		mStatus = STATUS_INIT;
		if (mListener != null) {
			mListener.onDisconnected();
		}
	}

	public void onData(byte[] data) {
		// Logs only every 200th packet, at seq 0, 200, 400 and so on, rather than one line per
		// packet.
		if ((mDataSeq % 200) == 0) {
			P2PLog.log("P2PMgr.onData, seq/len=" + mDataSeq + "/" + data.length);
		}
		mDataSeq++;
		if (mListener != null) {
			mListener.onData(data);
		}
	}
}
