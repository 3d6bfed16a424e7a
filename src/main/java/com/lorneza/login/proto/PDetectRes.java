package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Answer to PDetectReq (uri 655370), echoing its uid and stamp.
 */
public class PDetectRes extends ProtoPacket {
	public int uid = 0;
	public long stamp = 0;

	@Override
	public byte[] marshall() {
		setUri(655370);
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
