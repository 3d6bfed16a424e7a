/*
 * Reply under URI 589834 with a res int followed by the uuid string, unmarshalled in that same
 * order.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallScheRes extends ProtoPacket {
	public int res = 0;
	public String uuid = null;

	@Override
	public byte[] marshall() {
		setUri(589834);
		pushInt(res);
		pushString16(uuid);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		res = popInt();
		uuid = popString16();
	}
}
