package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Builds a request with URI 720897 whose body is two reserved ints.
 */
public class PLvsReq extends ProtoPacket {
    public int reserve1 = 0;
    public int reserve2 = 0;
    
    @Override
	public byte[] marshall() {
		this.setUri(720897);
		pushInt(reserve1);
		pushInt(reserve2);
		return super.marshall();
	}
}
