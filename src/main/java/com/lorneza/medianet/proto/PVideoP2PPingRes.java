/*
 * Reply counterpart of PVideoP2PPing, with the same fields in the same order, an int64 stamp then
 * uid, sendCnt and recvCnt, under a different URI.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVideoP2PPingRes extends ProtoPacket{
	
	public long stampl = 0;
	public int uid = 0;
	public int sendCnt = 0;
	public int recvCnt = 0;
	
	public PVideoP2PPingRes() {
	}
	
	public PVideoP2PPingRes(long stamp, int uid, int sendCnt, int recvCnt) {
		this.stampl = stamp;
		this.uid = uid;
		this.sendCnt = sendCnt;
		this.recvCnt= recvCnt;
	}

	@Override
	public byte[] marshall() {
		setUri(0x01F90065);		
		pushInt64(stampl);
		pushInt(uid);		
		pushInt(sendCnt);
		pushInt(recvCnt);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buffer){
		super.unmarshall(buffer);
		
		// These pops mirror the pushes in marshall; changing one order without the other misreads
		// every later field.
		stampl = popInt64();
		uid = popInt();
		sendCnt = popInt();
		recvCnt = popInt();
	}

}
