/*
 * Decodes the reply to a stop: a 64-bit cid followed by an int uid.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallStopAck extends ProtoPacket
{
	public long cid = 0;
	public int uid = 0;
	
	public void unmarshall(byte[] body) {
		super.unmarshall(body);
		cid = popInt64();
		uid = popInt();
	}
}
