/*
 * Same layout as the other scene broadcast packets, int64 gid, int from, then the byte payload;
 * only the uri chosen in marshall sets it apart.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallBroSceneAll extends ProtoPacket {
	public long gid = 0;
	public int from = 0;
	public byte[] buf = null;
	
	public PGCallBroSceneAll(){
		
	}
	
	public PGCallBroSceneAll(long gid, int from, byte[] buf){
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
		// this.buf is required because the parameter named buf hides the field here.
		this.buf = this.popBytes();
	}
	
	@Override
	public byte[] marshall() 
	{
		setUri(917516);
		pushInt64(gid);
		pushInt(from);
		pushBytes(buf);
		return super.marshall();
	}
}
