/*
 * Decodes a call event: a 64-bit cid, an int sequence number, then a variable-length byte payload.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallEvent extends ProtoPacket
{
	public long cid = 0;
	public int seq = 0;
	public byte[] data = null;
	
	public void unmarshall(byte[] body) {
		super.unmarshall(body);
		cid = popInt64();
		seq = popInt();
		data = popBytes();
	}
}
