package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Builds a publish request with URI 32636932 made of four ints and a trailing byte block in data.
 * The request is send-only.
 */
public class PPublishMsg2 extends ProtoPacket {
    public int sender = 0;
    public int receiver = 0;
    public int type = 0;
    public int seq = 0;
    public byte[] data = null;

    @Override
	public byte[] marshall() {
        this.setUri(32636932);
        pushInt(sender);
        pushInt(receiver);
        pushInt(type);
        pushInt(seq);
        // data is pushed last, so its variable length does not shift the fixed-size int fields
        // before it.
        pushBytes(data);
        return super.marshall();
    }
}
