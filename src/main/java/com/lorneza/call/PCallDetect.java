/*
 * Detect packet whose marshall and unmarshall share one layout: detect_id and server_id as 64-bit
 * values, then caller as an int, so decoding restores all three.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallDetect extends ProtoPacket
{
	public long detect_id = 0;
	public long server_id = 0;
	public int caller = 0;
	
	public byte[] marshall(){
		setUri(1310726);
		
		pushInt64(this.detect_id);
		pushInt64(this.server_id);
		pushInt(this.caller);
		
		return super.marshall();
	}
	
	public void unmarshall(byte[] body) {
		super.unmarshall(body);
		
		this.detect_id = popInt64();
		this.server_id = popInt64();
		this.caller = popInt();
	}
}
