/*
 * Works in both directions with one layout, an int64 gid then an int uid: marshall writes it under
 * its uri and unmarshall reads it back.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallUserPing extends ProtoPacket {
	public long gid = 0;
	public int uid = 0;

	/**
	 * Used for decoding, where unmarshall fills the fields.
	 */
	public PGCallUserPing() 
	{

	}

	public PGCallUserPing(int uid, long gid) 
	{
		this.gid = gid;
		this.uid = uid;
	}

	@Override
	public byte[] marshall() 
	{
		setUri(917509);
		pushInt64(gid);
		pushInt(uid);
		
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		uid = this.popInt();
	}
}
