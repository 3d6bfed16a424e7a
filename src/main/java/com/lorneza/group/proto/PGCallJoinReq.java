/*
 * Outgoing-only request; the constructor takes uid before gid, while marshall writes gid before
 * uid.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallJoinReq extends ProtoPacket {
	public long gid = 0;
	public int uid = 0;
	
	public PGCallJoinReq(int uid, long gid) {
		this.gid = gid;
		this.uid = uid;
	}
	
	@Override
	public byte[] marshall() 
	{
		setUri(917505);
		pushInt64(gid);
		pushInt(uid);
		
		return super.marshall();
	}
}
