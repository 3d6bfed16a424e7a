/*
 * Encodes a join request: sid and uid as ints, then nick and mobile as String16, in that order
 * under one URI.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PMPJoinReq extends ProtoPacket{
	
	public int sid = 0;
	public int uid = 0;
	public String nick = null;
	public String mobile = null;
		
	@Override
	public byte[] marshall() {
		setUri(0x00020005);	
		pushInt(sid);		
		pushInt(uid);
		pushString16(nick);
		pushString16(mobile);
		return super.marshall();
	}

}
