/*
 * Decodes a start-failure event: after the base unmarshall, pops the user id as an int, then a
 * short result code, from either input form.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class PCEvUserStartFail extends ProtoPacket {
	public int who;
	public short res;
	
	public void unmarshall(byte[] body) {
		super.unmarshall(body);
		
		who = popInt();
		res = popShort();
		
	}

	public void unmarshall(ByteBuffer bb) {
		super.unmarshall(bb);
		
		who = popInt();
		res = popShort();
		
	}

}
