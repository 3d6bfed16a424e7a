/*
 * Encodes a create request as uid, then nick, mobile and stream as String16, then type, pushed in
 * that fixed order under one URI.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PMPCreateReq extends ProtoPacket{
	
	public int uid = 0;
	public String nick = null;
	public String mobile = null;
	public String stream = null;
	public int type = 0;
		
	@Override
	public byte[] marshall() {
		setUri(0x00020001);		
		pushInt(uid);
		pushString16(nick);
		pushString16(mobile);
		pushString16(stream);
		pushInt(type);
		return super.marshall();
	}
}
