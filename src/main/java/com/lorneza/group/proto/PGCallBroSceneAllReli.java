/*
 * Broadcasts a byte payload for group gid tagged with from; marshall writes gid, from and buf in
 * that order, and unmarshall mirrors it.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallBroSceneAllReli extends ProtoPacket {
	public long gid = 0;
	public int from = 0;
	public byte[] buf = null;
	
	public PGCallBroSceneAllReli(){
		
	}
	
	public PGCallBroSceneAllReli(long gid, int from, byte[] buf){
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
		this.buf = this.popBytes();
	}
	
	@Override
	public byte[] marshall() 
	{
		// This uri is the only difference from the matching broadcast classes, so it alone selects
		// how the packet is routed.
		setUri(917517);
		pushInt64(gid);
		pushInt(from);
		pushBytes(buf);
		return super.marshall();
	}
}
