package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Decodes a server-time reply by popping the local lstamp, then the server's sstamp.
 */
public class PQrySrvTimestampRes extends ProtoPacket {
    public int lstamp = 0; //本地时间戳
    public int sstamp = 0; //服务器时间戳
    
    @Override
	public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        
        lstamp = popInt();
        sstamp = popInt();
    }
}
