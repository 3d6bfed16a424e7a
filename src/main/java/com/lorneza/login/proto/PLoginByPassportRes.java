package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Decodes a passport login reply as resCode, uid and reserve_32_1 as ints, followed by the cookie
 * and reserve_str_1 strings.
 */
public class PLoginByPassportRes extends ProtoPacket{
	public int resCode = 0;
	public int uid = 0;
	public int reserve_32_1 = 0;
	public String cookie = null;
	public String reserve_str_1 = null;
	
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		resCode = popInt();
		uid = popInt();
		reserve_32_1 = popInt();
		cookie = popString16();
		reserve_str_1 = popString16();
	}
}
