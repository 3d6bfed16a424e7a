/*
 * Decodes the reply to a one-to-one text send. The 16-bit rescode comes first, then peer, vid and
 * uuid.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PIMSendTextAck extends ProtoPacket{
	public short rescode = 0;
	public int peer = 0;
	public long vid = 0;
	public String uuid = "";
	
	
	
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		rescode = popShort();
		peer = popInt();
		vid = popInt64();
		uuid = popString16();
		
	}
}
