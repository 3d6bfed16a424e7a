/*
 * Hold reply packet under URI 589828 with sid and uid, pushed and popped as two ints in the same
 * order.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallHoldRes extends ProtoPacket {
	public int sid = 0;
	public int uid = 0;

	@Override
	public byte[] marshall() {
		setUri(589828);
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
