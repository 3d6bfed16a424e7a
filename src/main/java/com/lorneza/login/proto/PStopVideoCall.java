package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Tells the peer video stopped (uri 589842): uid, then peer.
 */
public class PStopVideoCall extends ProtoPacket {
	public int uid = 0;
	public int peer = 0;

	@Override
	public byte[] marshall() {
		setUri(589842);
		pushInt(uid);
		pushInt(peer);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		uid = popInt();
		peer = popInt();
	}
}
