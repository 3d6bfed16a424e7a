/*
 * Packs gid, from and a byte payload under its own uri, sharing the field order of the other scene
 * broadcast packets.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallBroSceneReli extends ProtoPacket {
	public long gid = 0;
	public int from = 0;
	public byte[] buf = null;
	
	public PGCallBroSceneReli(){
		
	}
	
	public PGCallBroSceneReli(long gid, int from, byte[] buf){
		this.gid = gid;
		this.from = from;
		this.buf = buf;
	}
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		from = this.popInt();
		// Assigning to this.buf, not buf, stores the popped payload in the field rather than the
		// parameter.
		this.buf = this.popBytes();
	}
	
	@Override
	public byte[] marshall() 
	{
		setUri(917515);
		pushInt64(gid);
		pushInt(from);
		pushBytes(buf);
		return super.marshall();
	}
}
