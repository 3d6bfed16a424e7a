/*
 * Callback reply packet under URI 589830: a res code followed by the inviter and invitee ids,
 * written and read back as three ints in that order.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallCallbackRes extends ProtoPacket {
	public int res = 0;
	public int inviter = 0;
	public int invitee = 0;

	@Override
	public byte[] marshall() {
		setUri(589830);
		pushInt(res);
		pushInt(inviter);
		pushInt(invitee);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		res = popInt();
		inviter = popInt();
		invitee = popInt();
	}
}
