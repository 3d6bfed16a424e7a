package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Builds a relay packet with URI 1966080006 addressed by the from and to ints, followed by a byte
 * block.
 */
public class PTransP2P extends ProtoPacket {
	public int from = 0;
	public int to = 0;
	public byte[] buf = null;
	
	@Override
	public byte[] marshall() {
        this.setUri(1966080006);
       
        pushInt(from);
        pushInt(to);
        pushBytes(buf);
        return super.marshall();
    }
 
}
