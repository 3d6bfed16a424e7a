/*
 * Outgoing-only request writing an int64 gid then an int uid; the constructor takes gid first.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallLeaveMicReq extends ProtoPacket {
	public long gid = 0;
	public int uid = 0;
	
	public PGCallLeaveMicReq(long gid, int uid) 
	{
		this.gid = gid;
		this.uid = uid;
	}
	
	@Override
	public byte[] marshall() 
	{
		setUri(917512);
		pushInt64(gid);
		pushInt(uid);
		
		return super.marshall();
	}
}
