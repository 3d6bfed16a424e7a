/*
 * Recycles byte buffers for packets: getFreePacket hands out a pooled array or a new 4096-byte
 * one, and freePacket returns arrays to a lock-guarded list.
 */
package com.lorneza.protobase;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class ProtoPacketPool {

	private static ProtoPacketPool sInstance = null;
	
	public static ProtoPacketPool getInstance() {
		return (sInstance != null ? sInstance : (sInstance = new ProtoPacketPool()));
	}
	
	private ReentrantLock mLock = null;
	private LinkedList<byte[]> mPackets = new LinkedList<byte[]>();
	
	private ProtoPacketPool() {
		mLock = new ReentrantLock();
	}
	
	public byte[] getFreePacket() {
		byte[] packet = null;
		
		mLock.lock();
		// A pooled buffer keeps the bytes it held before, and its length is whatever was freed.
		packet = (mPackets.size() == 0 ? new byte[4096] : mPackets.remove());
		mLock.unlock();
		
		return packet;
	}
	
	public void freePacket(byte[] packet) {
		if (packet != null) {
			mLock.lock();
			// Once 50 buffers are pooled, further ones are dropped and left to the garbage
			// collector.
			if (mPackets.size() < 50)
				mPackets.add(packet);
			mLock.unlock();
		}
	}
}
