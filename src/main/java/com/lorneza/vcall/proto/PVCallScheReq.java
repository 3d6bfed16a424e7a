/*
 * Packet under URI 589833 carrying a uuid string, uid and peer ids, two 64-bit times (stamp and
 * createTs) and a msg string, read back in the same order.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallScheReq extends ProtoPacket {
	public String uuid = null;
	public int uid = 0;
	public int peer = 0;
	public long stamp = 0;
	public long createTs = 0;
	public String msg = null;

	@Override
	public byte[] marshall() {
		setUri(589833);
		pushString16(uuid);
		pushInt(uid);
		pushInt(peer);
		pushInt64(stamp);
		pushInt64(createTs);
		pushString16(msg);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		uuid = popString16();
		uid = popInt();
		peer = popInt();
		stamp = popInt64();
		createTs = popInt64();
		msg = popString16();
	}
}
