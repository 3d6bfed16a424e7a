/*
 * Decodes an incoming packet into gid, sid, port and ip, popped in that fixed order; no marshall
 * is defined here.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallBindMedia extends ProtoPacket {
	public long gid = 0;
	public int sid = 0;
	public short port = 0;
	public String ip = null;
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		sid = this.popInt();
		port = this.popShort();
		ip = this.popString16();
	}
}
