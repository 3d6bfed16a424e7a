package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Kick notice (uri 655368): the kicker uid, then the reason.
 */
public class PKickoff extends ProtoPacket {
	public int uid = 0;
	public int reason = 0;

	@Override
	public byte[] marshall() {
		setUri(655368);
		pushInt(uid);
		pushInt(reason);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		uid = popInt();
		reason = popInt();
	}
}
