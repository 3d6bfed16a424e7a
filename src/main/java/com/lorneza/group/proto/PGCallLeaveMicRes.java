/*
 * Incoming-only reply: pops an int64 gid followed by an int res.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallLeaveMicRes extends ProtoPacket {
	public long gid = 0;
	public int res = 0;
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		res = this.popInt();
	}
}
