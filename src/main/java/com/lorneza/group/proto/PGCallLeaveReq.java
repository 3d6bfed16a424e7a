/*
 * Outgoing-only request; the constructor takes uid before gid, while marshall writes gid before
 * uid.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallLeaveReq extends ProtoPacket {
	public long gid = 0;
	public int uid = 0;
	
	public PGCallLeaveReq(int uid, long gid) 
	{
		this.gid = gid;
		this.uid = uid;
	}
	
	@Override
	public byte[] marshall() 
	{
		setUri(917507);
		pushInt64(gid);
		pushInt(uid);
		
		return super.marshall();
	}
}
