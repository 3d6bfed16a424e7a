package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Carries a send request with URI 655363 as uid, peer and seq, then a payload byte block. It is
 * encodable and decodable.
 */
public class PSendReq extends ProtoPacket {
	public int uid = 0;
	public int peer = 0;
	public int seq = 0;
	public byte[] payload = null;
	
	
	public PSendReq(){}
	
	
	/**
	 * This constructor fills all four fields at once. The no-argument constructor leaves them at 0
	 * and null for field-by-field setting.
	 */
	public PSendReq(int uid, int peer, int seq, byte[] payload) {
		super();
		this.uid = uid;
		this.peer = peer;
		this.seq = seq;
		this.payload = payload;
	}


	@Override
	public byte[] marshall() {
		this.setUri(655363);
		pushInt(uid);
		pushInt(peer);
		pushInt(seq);
		pushBytes(payload);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		uid = popInt();
		peer = popInt();
		seq = popInt();
		// payload is last in the layout, so it takes the remaining variable-length block after the
		// three ints.
		payload = popBytes();
		
	}
}
