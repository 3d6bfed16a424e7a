/*
 * Packet under URI 589835 carrying a sid and uid pair as two ints, read back in the order written.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallJoined extends ProtoPacket {
	public int sid = 0;
	public int uid = 0;

	@Override
	public byte[] marshall() {
		setUri(589835);
		pushInt(sid);
		pushInt(uid);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		sid = popInt();
		uid = popInt();
	}
}
