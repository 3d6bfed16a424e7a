/*
 * Encodes an exist request holding sid then seq as two ints under a fixed URI.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PMPExistReq extends ProtoPacket{
	
	public int sid = 0;
	public int seq = 0;
	
	@Override
	public byte[] marshall() {
		setUri(0x000200CA);
		pushInt(sid);
		pushInt(seq);
		
		return super.marshall();
	}
	
}
