package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Builds a group relay packet with URI 1966080007, made of the uid int, the gid long and a byte
 * block.
 */
public class PTransUpGrp extends ProtoPacket {
	public int uid = 0;
	public long gid = 0;
	public byte[] buf = null;

	@Override
	public byte[] marshall() {
        this.setUri(1966080007);
  
        pushInt(uid);
        pushInt64(gid);
        pushBytes(buf);
        
        return super.marshall();
    }
}
