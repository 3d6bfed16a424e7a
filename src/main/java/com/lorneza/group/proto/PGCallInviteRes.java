/*
 * Decodes an invite reply: a short res, the int64 gid and a uuid string, in that order.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallInviteRes extends ProtoPacket {
	public short res;
	public long gid;
	public String uuid;

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		res = popShort();
		gid = popInt64();
		uuid = popString16();
	}
}
