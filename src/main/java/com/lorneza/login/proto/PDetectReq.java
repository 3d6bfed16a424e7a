package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Server detect request (uri 655369): uid, then a 64-bit stamp, which PDetectRes echoes.
 */
public class PDetectReq extends ProtoPacket {
	public int uid = 0;
	public long stamp = 0;

	@Override
	public byte[] marshall() {
		setUri(655369);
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
