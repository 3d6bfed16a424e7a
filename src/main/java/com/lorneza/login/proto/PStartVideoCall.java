package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Asks the peer to start video (uri 589841): uid, peer, then the 64-bit cid.
 */
public class PStartVideoCall extends ProtoPacket {
	public int uid = 0;
	public int peer = 0;
	public long cid = 0;

	@Override
	public byte[] marshall() {
		setUri(589841);
		pushInt(uid);
		pushInt(peer);
		pushInt64(cid);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		uid = popInt();
		peer = popInt();
		cid = popInt64();
	}
}
