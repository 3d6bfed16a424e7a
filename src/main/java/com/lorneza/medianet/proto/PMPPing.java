/*
 * Body of two ints, sid then uid, read back in the same order. The two-argument constructor fills
 * both fields for sending, and the empty one serves received packets through unmarshall.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Media proxy keep-alive (uri 0x2000A): sid, then uid.
 */
public class PMPPing extends ProtoPacket {
	public int sid = 0;
	public int uid = 0;

	public PMPPing() {
	}

	public PMPPing(int sid, int uid) {
		this.sid = sid;
		this.uid = uid;
	}

	@Override
	public byte[] marshall() {
		setUri(0x0002000A);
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
