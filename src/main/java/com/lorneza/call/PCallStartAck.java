/*
 * Encode-only acknowledgement of a call start: cid, uid, then nick via pushString16, in wire
 * order.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallStartAck extends ProtoPacket {
	public long cid = 0;
	public int uid = 0;
	public String nick = null;

	public byte[] marshall() {
		setUri(1310723);
		pushInt64(cid);
		pushInt(uid);
		pushString16(nick);
		return super.marshall();
	}
}
