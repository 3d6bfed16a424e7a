package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Builds a relay packet with URI 1966080009 that pushes a long dest_id followed by a byte block.
 */
public class PTransPlatDest extends ProtoPacket {
	public long dest_id = 0;
	public byte[] buf = null;
	
	@Override
	public byte[] marshall() {
        this.setUri(1966080009);
       
        pushInt64(dest_id);
        pushBytes(buf);
        return super.marshall();
    }
 
}
