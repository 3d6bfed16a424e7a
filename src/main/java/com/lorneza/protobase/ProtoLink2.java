package com.lorneza.protobase;

import android.util.Log;

import com.lorneza.net.NetMgr;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Same handler contract as ProtoLink, but the link is opened through native calls. mLinkId is 0
 * until connect().
 */
public class ProtoLink2 {
	
	private boolean mTcp = true;
	private int mLinkId = 0;
	private IProtoLinkHandler mHandler = null;
	private Boolean mHP = false;
	
	private ByteBuffer mRecvBuffer = null;
	private int mStart = 0;
	private int mLen = 0;
	
	private Boolean mConnectRes = false;
	private Boolean mConnected = false;
	
	private int mCapacity = 0;
	private long mLastStamp = 0;
	private long mTotalSent = 0;
	private long mTotalRecv = 0;
	
	public static int TIMER_CONNECT = 0xFFF0;

	private native int nativeConnect(boolean tcp, String ip, short port);
	private native void nativeClose(int linkId);
	private native void nativeSend(int linkId, byte[] data, int length);
	private native void nativeAddTimer(int linkId, int id, int interval);
	
	static {
		// A failed load is only logged. Any native call afterwards throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("protobase");
			Log.i("topcall", "protobase, protobase loaded.");
		} catch (UnsatisfiedLinkError e) {
			Log.e("topcall", "protobase, load library protobase fail.");
		}
    }
	
	/**
	 *  Constructor
	 */
	public ProtoLink2(Boolean tcp, IProtoLinkHandler handler, boolean hp) {
		
		mTcp = tcp;
		mHandler = handler;
		mHP = hp;
		
		if (tcp) {
			mCapacity = 32 * 1024;
		} else {
			mCapacity = 16 * 1024;
		}
		
		mRecvBuffer = ByteBuffer.allocate(mCapacity);
	}
	
	/**
	 *  create a new link with ip address
	 */
	public void connect(String ip, int port) {

		ProtoLog.log("ProtoLink.connect, linkid/ip/port=" + mLinkId + "," + ip + ","+port );
		// Ports above 32767 become negative as a short, e.g. 40000 becomes -25536.
		mLinkId = nativeConnect(mTcp, ip, (short) port);
		mConnectRes = false;
	}

	/**
	 *  disconnect the link
	 */
	public void close() {
		nativeClose(mLinkId);
		mConnected = false;
	}

	/**
	 *  send binary data
	 */
	public void send(byte[] buf, int offset, int len) {

		mTotalSent += len;
		// A slice with a nonzero offset is copied so that the data starts at index 0.
		byte[] data = (offset == 0) ? buf : Arrays.copyOfRange(buf, offset, offset + len);
		nativeSend(mLinkId, data, len);
	}
	
	/**
	 *  add control timer for this link,for recv 
	 */
	public void addTimer(int id, int interval) {
		nativeAddTimer(mLinkId, id, interval);
	}
	
	/**
	 * Has no body; timers added here are not removed by it.
	 */
	public void removeTimer(int id) {
	}

	public int getLinkId() {
		
		return mLinkId;
	}

	public long getTotalSent() {
		
		return mTotalSent;
	}
	
	public long getTotalRecv() {

		return mTotalRecv;
	}

	public Boolean isConnected() {

		return mConnected;
	}
	
	public long getLastStamp() {
		
		return mLastStamp;
	} 
	
	
	public void onConnected() {
	
		mConnected = true;
		mConnectRes = true;
		mHandler.onConnected();
	}
	
	/**
	 * An error counts as the connect result, so the connect timer will not close the link a second
	 * time.
	 */
	public void onError() {
		
		mConnected = false;
		mConnectRes = true;
		mHandler.onDisconnected();
	}

	/**
	 * The first 4 bytes of buf are read as the uri, with no length field before them. len is only
	 * added to the received total, and the whole array is passed on.
	 */
	public void onData(byte[] buf, int len) {
		mTotalRecv += len;
		ByteBuffer bf = ByteBuffer.wrap(buf);
		int uri = bf.getInt();
		mHandler.onData(uri, buf);
	}

	public void onTimer(int id) {
		if (id == TIMER_CONNECT) {
			if (!mConnectRes) {
				ProtoLog.error("ProtoLink.onTimer, TIMER_CONNECT, no response.");
				close();
				mHandler.onDisconnected();
			} else {
				NetMgr.getInstance().removeTimer(mLinkId, TIMER_CONNECT);
			}
		} else {
			mHandler.onTimer(mLinkId, id);
		}
	}
}
