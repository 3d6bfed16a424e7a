/*
 * Builds a query request whose only body field is uid, under a fixed URI.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PLTQueryReq extends ProtoPacket{
	
	public int uid = 0;

	@Override
	public byte[] marshall() {
		setUri(0x00080003);
		pushInt(uid);
		
		return super.marshall();
	}
}
