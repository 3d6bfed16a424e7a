/*
 * Reply to a detect packet: encodes detect_id then uid under its own URI, and decodes them in the
 * same order.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallDetectAck extends ProtoPacket
{
	public long detect_id = 0;
	public int  uid = 0;
	
	public byte[] marshall(){
		setUri(1310727);
		pushInt64(this.detect_id);
		pushInt(this.uid);
		return super.marshall();
	}
	
	public void unmarshall(byte[] body) {
		super.unmarshall(body);
		
		this.detect_id = popInt64();
		this.uid = popInt();
	}
}
