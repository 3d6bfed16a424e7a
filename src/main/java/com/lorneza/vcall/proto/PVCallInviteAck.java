/*
 * Invite acknowledgement under URI 589837 carrying sid, inviter and invitee as three ints;
 * unmarshall pops them in the order marshall pushes them.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallInviteAck extends ProtoPacket {
	public int sid = 0;
	public int inviter = 0;
	public int invitee = 0;

	@Override
	public byte[] marshall() {
		setUri(589837);
		pushInt(sid);
		pushInt(inviter);
		pushInt(invitee);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		sid = popInt();
		inviter = popInt();
		invitee = popInt();
	}
}
