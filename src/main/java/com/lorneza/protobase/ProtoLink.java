/*
 * Wraps one NetMgr link and turns its raw byte stream into framed messages for an
 * IProtoLinkHandler. The constructor creates the link and a receive buffer. connect arms a 5 s
 * connect timer, and onConnected, onDisconnected or that timer settle the attempt. onData appends
 * incoming bytes to the window [mStart, mStart+mLen) of mRecvBuffer and hands each complete frame,
 * header included, to the handler. A link built with hp enters NetMgr's HP mode when it is created
 * and leaves it in close.
 */
package com.lorneza.protobase;

import com.lorneza.net.INetLinkHandler;
import com.lorneza.net.NetMgr;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ProtoLink implements INetLinkHandler {
	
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

	
	/**
	 *  Constructor
	 */
	public ProtoLink(Boolean tcp, IProtoLinkHandler handler, boolean hp) {
		
		mHandler = handler;
		mHP = hp;
		mLinkId = NetMgr.getInstance().create(tcp, this);
		
		if (tcp) {
			// Starting buffer size only; onData grows the buffer when needed, so this does not
			// limit frame size.
			mCapacity = 32 * 1024;
		} else {
			mCapacity = 16 * 1024;
		}
		
		mRecvBuffer = ByteBuffer.allocate(mCapacity);

		if (hp) {
			NetMgr.getInstance().enterHPMode();
		}
	}
	
	/**
	 *  create a new link with ip address
	 */
	public void connect(String ip, int port) {

		ProtoLog.log("ProtoLink.connect, linkid/ip/port=" + mLinkId + "," + ip + ","+port );
		NetMgr.getInstance().connect(mLinkId, ip, port);
		// mConnectRes is cleared after the timer is armed. onConnected or onDisconnected set it
		// again, and onTimer reads it to tell a silent attempt from an answered one.
		NetMgr.getInstance().addTimer(mLinkId, TIMER_CONNECT, 5 * 1000);
		mConnectRes = false;		
	}

	/**
	 *  disconnect the link
	 */
	public void close() {
		
		NetMgr.getInstance().removeTimer(mLinkId);
		NetMgr.getInstance().close(mLinkId);
		mConnected = false;
		if (mHP) {
			NetMgr.getInstance().exitHPMode();
		}
	}

	/**
	 *  send binary data
	 */
	public void send(byte[] buf, int offset, int len) {

		mTotalSent += len;
		NetMgr.getInstance().send(mLinkId, buf, offset, len);
	}
	
	/**
	 *  add control timer for this link,for recv 
	 */
	public void addTimer(int id, int interval) {
		NetMgr.getInstance().addTimer(mLinkId, id, interval);
	}
	
	/**
	 *  remove timer
	 */
	public void removeTimer(int id) {
		NetMgr.getInstance().removeTimer(mLinkId, id);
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
	
	@Override
	public void onConnected() {
	
		mConnected = true;
		mConnectRes = true;
		mHandler.onConnected();
	}
	
	@Override
	/**
	 *  data recv, first 4bytes is total length, second 4bytes is URI,
	 *  the others are payload for specific service
	 */	
	public void onData(ByteBuffer buffer) {

		mLastStamp = System.currentTimeMillis();
		mTotalRecv += buffer.limit();
		
		int new_len = buffer.remaining();
		// Grows the buffer when its free tail can't hold the new bytes. With capacity 32768,
		// mStart 30000 and mLen 2000, 1000 new bytes see only 768 free, so the data moves into a
		// 65536-byte buffer starting at 0.
		if ((mRecvBuffer.capacity() - mStart - mLen) < new_len) {
			shuffer(Math.max(mRecvBuffer.capacity() * 2, mLen + new_len));
		} 
		
		((Buffer) mRecvBuffer).position(mStart + mLen);
		mRecvBuffer.put(buffer);
		((Buffer) mRecvBuffer).position(mStart);
		mLen += new_len;
		// Needs at least the 8-byte header, so a lone header-only frame is delivered at once.
		while (mLen >= 8) {
			// Both reads advance the position by 8. Each later branch sets it back to mStart, so
			// at the top of the loop the position equals mStart.
			int len = mRecvBuffer.getInt();
			int uri = mRecvBuffer.getInt();
			
			// check len
			if (len > 1024*1024*8 || len < 8) {
				// A length outside 8 bytes to 8 MiB can't be a frame, so all buffered bytes are
				// dropped.
				ProtoLog.log("ProtoLink.onData, len>8M!!!, mLinkId/len=" + mLinkId + "," + len);
				((Buffer) mRecvBuffer).clear();
				mLen = 0;	
				mStart = 0;
				break;
			}
			// wait for next data
			if (len > mLen) {
				((Buffer) mRecvBuffer).position(mStart);
				// Partial frame: it is moved to the front of a buffer of the current capacity, and
				// the loop stops until more data arrives.
				shuffer(mCapacity);
				break;
			}
			((Buffer) mRecvBuffer).position(mStart);
			// The frame length counts the 8-byte header, so the copy holds header and payload; for
			// example, len 20 carries 12 payload bytes.
			byte[] buf = new byte[len];
			mRecvBuffer.get(buf);
			mHandler.onData(uri, buf);
			mStart += len;
			mLen -= len;
			if (mLen == 0) {
				((Buffer) mRecvBuffer).clear();
				mStart = 0;
				continue;
			}
			// Once more than 8 KiB at the front has been consumed, the rest is compacted to index
			// 0 so the free tail grows back.
			if (mStart > 8 * 1024) {
				ProtoLog.log("ProtoLink.onData, shuffer, mStart/mLen=" + mStart + "/" + mLen);
				shuffer(Math.max(mLen, mCapacity));
			}
		}
	}
	
	/**
	 *  on disconnected with remote
	 */
	@Override
	public void onDisconnected() {
		
		mConnected = false;
		mConnectRes = true;
		mHandler.onDisconnected();
	}
	
	/**
	 *  on timer
	 */
	@Override
	public void onTimer(int linkid, int id) {

		if (id == TIMER_CONNECT) {
			// No result came within 5 s of connect, so the link is closed and the handler is told
			// it is disconnected.
			if (!mConnectRes) {
				ProtoLog.error("ProtoLink.onTimer, TIMER_CONNECT, no response.");
				close();
				mHandler.onDisconnected();
			} else {
				NetMgr.getInstance().removeTimer(mLinkId, TIMER_CONNECT);
			}		
		} else {
			mHandler.onTimer(linkid, id);
		}
	}

	/**
	 *  shuffer buffer
	 */
	private void shuffer(int size) {
		ByteBuffer buf = ByteBuffer.allocate(size);
		buf.put(mRecvBuffer.array(), mStart, mLen);
		((Buffer) buf).position(0);
		mStart = 0;
		mRecvBuffer = buf;
		mCapacity = size;
	}
}
