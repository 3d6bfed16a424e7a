/*
 * Ping packet under URI 589838 with sid, from and to as ints plus two 64-bit stamps; unmarshall
 * pops every field in the order marshall pushes it.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallP2PPing extends ProtoPacket {
	public int sid = 0;
	public int from = 0;
	public int to = 0;
	public long stamp1 = 0;
	public long stamp2 = 0;

	@Override
	public byte[] marshall() {
		setUri(589838);
		pushInt(sid);
		pushInt(from);
		pushInt(to);
		pushInt64(stamp1);
		pushInt64(stamp2);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		sid = popInt();
		from = popInt();
		to = popInt();
		stamp1 = popInt64();
		stamp2 = popInt64();
	}
}
