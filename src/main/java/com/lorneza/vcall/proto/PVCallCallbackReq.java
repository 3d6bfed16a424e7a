/*
 * Carries an inviter and invitee id pair under URI 589829, written and read as two ints in that
 * order.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallCallbackReq extends ProtoPacket {
	public int inviter = 0;
	public int invitee = 0;

	@Override
	public byte[] marshall() {
		setUri(589829);
		pushInt(inviter);
		pushInt(invitee);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		inviter = popInt();
		invitee = popInt();
	}
}
