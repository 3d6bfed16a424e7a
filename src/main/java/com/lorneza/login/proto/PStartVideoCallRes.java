package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Carries a video call result with URI 589843, made of cid as a long followed by res as a short.
 */
public class PStartVideoCallRes extends ProtoPacket{
	public long cid = 0;
	public short res = 0;
	
	@Override
	public byte[] marshall() {
        this.setUri(589843);
        pushInt64(cid);
        pushShort(res);
        return super.marshall();
    }
 
 
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		// The long cid is popped before the short res, mirroring the order of marshall.
		cid = this.popInt64();
		res = this.popShort();
	}
	
	
	
}
