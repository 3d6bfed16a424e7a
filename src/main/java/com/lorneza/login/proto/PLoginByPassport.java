/*
 * Builds a login request keyed by passport with URI 655460. It is send-only because there is no
 * unmarshall. The layout is seven 16-bit-length strings, then os and token_type as shorts, then
 * two ints.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PLoginByPassport extends ProtoPacket{
	public String passport = null;
	public String password = null;
	public String device = null;
	public String device_id = null;
	public String version = null;
	public String token = null;
	public String reserve_str_2 = null;
	public short os = 0;
	public short token_type = 0;
	public int reserve_32_1 = 0;
	public int reserve_32_2 = 0;
	
	
	public byte[] marshall() {
		this.setUri(655460);
		// The string fields start as null, so callers set the ones the request needs before
		// marshalling.
		pushString16(passport);
		pushString16(password);
		pushString16(device);
		pushString16(device_id);
		pushString16(version);
		pushString16(token);
		pushString16(reserve_str_2);
		// The shorts follow all seven strings, and the two reserved ints come last.
		pushShort(os);
		pushShort(token_type);
		pushInt(reserve_32_1);
		pushInt(reserve_32_2);
		
		return super.marshall();
	}

}
