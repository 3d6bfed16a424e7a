/*
 * Encodes a leave request holding sid then uid as two ints under a fixed URI.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PMPLeaveReq extends ProtoPacket{
	
	public int sid = 0;
	public int uid = 0;
		
	@Override
	public byte[] marshall() {
		setUri(0x00020007);	
		pushInt(sid);		
		pushInt(uid);
		return super.marshall();
	}

}
