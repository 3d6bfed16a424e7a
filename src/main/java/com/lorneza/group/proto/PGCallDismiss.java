/*
 * Decodes a packet whose only payload field is the int64 gid.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallDismiss extends ProtoPacket {
	public long gid = 0;
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		this.gid = this.popInt64();
	}
}
