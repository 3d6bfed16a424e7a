/*
 * Carries a gid, a from value and an opaque byte payload in both directions; marshall sets the uri
 * and pushes the three fields, and unmarshall pops them in the same order.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallBroScene extends ProtoPacket {
	public long gid = 0;
	public int from = 0;
	public byte[] buf = null;
	
	public PGCallBroScene(){
		
	}
	
	public PGCallBroScene(long gid, int from, byte[] buf){
		this.gid = gid;
		this.from = from;
		this.buf = buf;
	}
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		// The base unmarshall runs before any pop, so the reads below start at the payload fields.
		super.unmarshall(buf);
		gid = this.popInt64();
		from = this.popInt();
		this.buf = this.popBytes();
	}
	
	@Override
	public byte[] marshall() 
	{
		setUri(917514);
		pushInt64(gid);
		pushInt(from);
		pushBytes(buf);
		return super.marshall();
	}
}
