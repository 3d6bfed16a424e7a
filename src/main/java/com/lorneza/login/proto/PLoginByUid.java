/*
 * Builds a login request keyed by numeric uid with URI 655458, and it is send-only. Its layout
 * matches PLoginByPassport except that the first field is the int uid instead of the passport
 * string. The rest follow: six strings, two shorts and two ints.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PLoginByUid extends ProtoPacket{
	public int uid = 0;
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
	
	@Override
	public byte[] marshall() {
		this.setUri(655458);
		// uid is pushed as a 4-byte int where the passport variant pushes a string, so the two
		// bodies differ in length and type at the start.
		pushInt(uid);
		pushString16(password);
		pushString16(device);
		pushString16(device_id);
		pushString16(version);
		pushString16(token);
		pushString16(reserve_str_2);
		pushShort(os);
		pushShort(token_type);
		pushInt(reserve_32_1);
		pushInt(reserve_32_2);
		
		return super.marshall();
	}
}
