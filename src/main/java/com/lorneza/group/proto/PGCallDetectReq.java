/*
 * Outgoing-only request: the three constructor arguments are written as an int64 gid, then the
 * ints uid and seq.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallDetectReq extends ProtoPacket {
	public long gid = 0;
	public int uid = 0;
	public int seq = 0;
	
	public PGCallDetectReq(long gid, int uid, int seq) 
	{
		this.gid = gid;
		this.uid = uid;
		this.seq = seq;
	}
	
	@Override
	public byte[] marshall() 
	{
		// The uri is set before the pushes so it is part of the bytes super.marshall returns.
		setUri(917520);
		pushInt64(gid);
		pushInt(uid);
		pushInt(seq);
		
		return super.marshall();
	}
}
