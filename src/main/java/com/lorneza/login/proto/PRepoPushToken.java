/*
 * Builds a request with URI 655456 that reports a push token, sent as uid, token, type, device.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PRepoPushToken extends ProtoPacket {
	
	static public final int TOKEN_TYPE_XMPUSH_ALIAS = 10;
	
    public int uid = 0;
    public String token = null;
    /**
     * type defaults to TOKEN_TYPE_XMPUSH_ALIAS, which is 10, so it is sent as 10 unless a caller
     * changes it.
     */
    public short type = TOKEN_TYPE_XMPUSH_ALIAS;
    public String device = null;
    
    @Override
	public byte[] marshall() {
		this.setUri(655456);
		pushInt(uid);
		pushString16(token);
		pushShort(type);
		pushString16(device);
		return super.marshall();
	}
    
}
