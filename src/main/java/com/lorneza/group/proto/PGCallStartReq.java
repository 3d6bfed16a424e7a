/*
 * Outgoing-only request; the constructor takes uid then gid, and marshall writes gid as int64 then
 * uid.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallStartReq extends ProtoPacket {
	public long gid = 0;
	public int uid = 0;
	
	public PGCallStartReq(int uid, long gid) 
	{
		this.gid = gid;
		this.uid = uid;
	}
	
	@Override
	public byte[] marshall() 
	{
		setUri(917524);
		pushInt64(gid);
		pushInt(uid);
		
		return super.marshall();
	}
}
