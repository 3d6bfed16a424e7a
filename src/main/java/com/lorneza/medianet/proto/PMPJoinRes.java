/*
 * Join reply body of three ints, which marshall writes as res, sid, uid and unmarshall reads back
 * in that same order.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Reply to PMPJoinReq (uri 0x20006): res, sid, uid.
 */
public class PMPJoinRes extends ProtoPacket {
	public int res = 0;
	public int sid = 0;
	public int uid = 0;

	@Override
	public byte[] marshall() {
		setUri(0x00020006);
		pushInt(res);
		pushInt(sid);
		pushInt(uid);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		res = popInt();
		sid = popInt();
		uid = popInt();
	}
}
