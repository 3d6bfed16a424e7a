package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Decodes the acknowledgement of a publish as sender, receiver and seq.
 */
public class PPublishMsgAck2 extends ProtoPacket {
    public int sender = 0;
    public int receiver = 0;
    public int seq = 0;
    
    @Override
	public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        sender = popInt();
        receiver = popInt();
        seq = popInt();
    }
}
