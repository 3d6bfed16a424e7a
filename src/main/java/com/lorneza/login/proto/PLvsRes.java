package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Decodes ip as an int and port as a short, in that order.
 */
public class PLvsRes extends ProtoPacket{

    public int ip;
    /**
     * port is a signed short, so a port of 40000 reads as -25536; mask it with 0xFFFF for the
     * unsigned value.
     */
    public short port;
    
	
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		ip = this.popInt();
		port = this.popShort();

	}
}
