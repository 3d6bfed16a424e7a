/*
 * Acknowledgement for a group voice mail under URI 917527, one above PGroupVMail's. It carries
 * gid, vid and a short result, written and read in that order.
 */
package com.lorneza.vmail.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGroupVMailAck extends ProtoPacket {
	public long gid = 0;
	public long vid = 0x7FFFFFFFFFFFFFFFL; 
	/**
	 * res stays 0x7FFF until set or unmarshalled.
	 */
	public short res = 0x7FFF;
	
	@Override
	public byte[] marshall() {
        setUri(917527);
        pushInt64(gid);
        pushInt64(vid);
        pushShort(res);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] content) {
		super.unmarshall(content);
		
		gid = popInt64();
		vid = popInt64();
		res = popShort();
	}
}
