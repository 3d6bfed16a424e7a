/*
 * Encode-only acknowledgement carrying a cid and sequence number, the same fields PCallEvent
 * decodes.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallEventAck extends ProtoPacket
{
	public long cid = 0;
	public int seq = 0;

	public byte[] marshall() {
		setUri(1310741);
		pushInt64(cid);
		pushInt(seq);
		return super.marshall();
	}
}
