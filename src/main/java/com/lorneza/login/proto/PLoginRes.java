/*
 * Encodes and decodes a login result with URI 655362, using the order res, uid, passport, cookie.
 * marshall and unmarshall are symmetric, so a round trip restores all four fields.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PLoginRes extends ProtoPacket{
    public int res = 0;
    public int uid = 0;
    public String passport = null;
	public String cookie = null;
	
	@Override
	public byte[] marshall() {
		this.setUri(655362);
		pushInt(res);
		pushInt(uid);
		pushString16(passport);
		pushString16(cookie);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		res = popInt();
		uid = popInt();
		passport = popString16();
		cookie = popString16();
		
	}
    
}
