package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Builds a server-time query with URI 655371 that carries the local lstamp.
 */
public class PQrySrvTimestamp extends ProtoPacket {
    public int lstamp = 0;
    
    @Override
	public byte[] marshall() {
        this.setUri(655371);
        pushInt(lstamp);
        return super.marshall();
    }
}
