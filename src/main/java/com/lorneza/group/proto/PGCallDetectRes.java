/*
 * Incoming-only reply: pops an int64 gid, then three ints, stamp, users and seq, in that order.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallDetectRes extends ProtoPacket {
	public long gid = 0;
	public int stamp = 0;
	public int users = 0;
	public int seq = 0;
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		stamp = this.popInt();
		users = this.popInt();
		seq = this.popInt();
	}
}
