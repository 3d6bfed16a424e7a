/*
 * Invite reply under URI 589826 with a res code, inviter, invitee and sid, written as four ints
 * and popped back in the same order.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallInviteRes extends ProtoPacket {
	public int res = 0;
	public int inviter = 0;
	public int invitee = 0;
	public int sid = 0;

	@Override
	public byte[] marshall() {
		setUri(589826);
		pushInt(res);
		pushInt(inviter);
		pushInt(invitee);
		pushInt(sid);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		res = popInt();
		inviter = popInt();
		invitee = popInt();
		sid = popInt();
	}
}
