package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Login link ping (uri 655367) in both directions: uid, then a 64-bit stamp.
 */
public class PPing extends ProtoPacket {
	public int uid = 0;
	public long stamp = 0;

	@Override
	public byte[] marshall() {
		setUri(655367);
		pushInt(uid);
		pushInt64(stamp);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		uid = popInt();
		stamp = popInt64();
	}
}
