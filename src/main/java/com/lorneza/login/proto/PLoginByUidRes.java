package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Reply to PLoginByUid (uri 655459), laid out as PLoginByPassportRes: 32-bit resCode, uid, a
 * reserved int, cookie, a reserved string.
 */
public class PLoginByUidRes extends ProtoPacket {
	public int resCode = 0;
	public int uid = 0;
	public int reserve_32_1 = 0;
	public String cookie = null;
	public String reserve_str_1 = null;

	@Override
	public byte[] marshall() {
		setUri(655459);
		pushInt(resCode);
		pushInt(uid);
		pushInt(reserve_32_1);
		pushString16(cookie);
		pushString16(reserve_str_1);
		return super.marshall();
	}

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
