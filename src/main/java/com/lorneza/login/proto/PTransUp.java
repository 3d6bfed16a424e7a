package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Builds an upstream relay packet with URI 1966080004, made of the svid short, the uid int and a
 * byte block.
 */
public class PTransUp extends ProtoPacket {
	public short svid = 0;
	public int uid = 0;
	public byte[] buf = null;
	

	@Override
	public byte[] marshall() {
        this.setUri(1966080004);
        
        pushShort(svid);
        pushInt(uid);
        pushBytes(buf);
        
        return super.marshall();
    }
  
}
