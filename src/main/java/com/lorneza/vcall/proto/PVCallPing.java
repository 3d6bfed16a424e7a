/*
 * Ping packet under URI 589836 with sid, from and to as ints plus one 64-bit stamp, popped back in
 * the pushed order.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallPing extends ProtoPacket {
	public int sid = 0;
	public int from = 0;
	public int to = 0;
	public long stamp = 0;

	@Override
	public byte[] marshall() {
		setUri(589836);
		pushInt(sid);
		pushInt(from);
		pushInt(to);
		pushInt64(stamp);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		sid = popInt();
		from = popInt();
		to = popInt();
		stamp = popInt64();
	}
}
