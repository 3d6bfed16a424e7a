/*
 * Runs a loop on an urgent-audio-priority thread that alternates between NetMgr.select() and
 * draining queued NetMsg commands. Each command goes to the matching NetMgr *Direct method, so
 * link setup, connects, sends, closes and timer changes all run on this thread. stopThread sets a
 * flag and interrupts the thread, while a NET_RELEASE command releases the manager and returns at
 * once.
 */
package com.lorneza.net;

import java.util.LinkedList;
import java.util.List;

public class NetThread extends Thread {
	private NetMgr mNetMgr = null;
	private volatile Thread mThread = null;
	private volatile Boolean mStopping = false;
	
	public NetThread(NetMgr netMgr) {
		mNetMgr = netMgr;
	}
	
	public void startThread() {
		mThread = this;
		start();
	}
	
	public void stopThread() {
		// mThread is set when the thread is started, so a stop requested before run begins still applies.
		if (mThread != null) {
			mStopping = true;
			mThread.interrupt();
		}
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		mThread = Thread.currentThread();
		
		List<NetMsg> msgs = new LinkedList<NetMsg>();
		// Either the stop flag or a pending interrupt ends the loop; Thread.interrupted() also
		// clears the interrupt status.
		while (!mStopping && !Thread.interrupted()) {
			mNetMgr.select();
			
			// The list is reused across passes and cleared after each one so no command is
			// dispatched twice.
			mNetMgr.getMsgs(msgs);
			for (int i = 0; i < msgs.size(); i++) {
				NetMsg msg = msgs.get(i);
				// Types with no case here, such as NET_DATA, are skipped.
				switch (msg.type) {
				case NetMsg.NET_CREATE:
					onCreate(msg.linkid, msg.istcp, msg.handler);
					break;
				case NetMsg.NET_SEND:
					onSend(msg.linkid, msg.buf, msg.offset, msg.len);
					break;
				case NetMsg.NET_CONNECT:
					onConnect(msg.linkid, msg.ip, msg.port);
					break;
				case NetMsg.NET_CLOSE:
					onClose(msg.linkid);
					break;
				case NetMsg.NET_ADD_TIMER:
					onAddTimer(msg.linkid, msg.id, msg.interval);
					break;
				case NetMsg.NET_DEL_TIMER:
					onDelTimer(msg.linkid, msg.id);
					break;
				// Any commands after NET_RELEASE in the same batch are dropped.
				case NetMsg.NET_RELEASE:
					onRelease();
					msgs.clear();
					mStopping = false;
					return;
				}
			}

			msgs.clear();
		}
		
		mStopping = false;
	}
	
	private void onConnect(int linkid, String ip, int port) {
		mNetMgr.connectDirect(linkid, ip, port);
	}
	
	private void onCreate(int linkid, boolean istcp, INetLinkHandler handler) {
		mNetMgr.createDirect(linkid, istcp, handler);
	}
	
	private void onSend(int linkid, byte[] buf, int offset, int len) {
		mNetMgr.sendDirect(linkid, buf, offset, len);
	}
	
	private void onClose(int linkid) {
		mNetMgr.closeDirect(linkid);
	}
	
	private void onAddTimer(int linkid, int id, int interval) {
		mNetMgr.addTimerDirect(linkid, id, interval);
	}
	
	private void onDelTimer(int linkid, int id) {
		mNetMgr.removeTimerDirect(linkid, id);
	}
	
	private void onRelease() {
		mNetMgr.releaseDirect();
	}
}
