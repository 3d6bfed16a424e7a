/*
 * Decodes the reply to a group text send by popping gid, a 16-bit rescode, vid and uuid, in that
 * order.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGrpIMSendTextAck extends ProtoPacket{
	public long gid = 0;
	public short rescode = 0;
	public long vid = 0;
	public String uuid = "";
	
	
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		gid = popInt64();
		rescode = popShort();
		vid = popInt64();
		uuid = popString16();
	}
}
