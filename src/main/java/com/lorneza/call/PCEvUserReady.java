/*
 * Decodes an event carrying one user id, popped as an int after the base unmarshall, from a byte
 * array or a ByteBuffer.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class PCEvUserReady extends ProtoPacket {
	public int uid = 0;
	
	public void unmarshall(byte[] body) {
		super.unmarshall(body);
		
		uid = popInt();
		
	}

	public void unmarshall(ByteBuffer bb) {
		super.unmarshall(bb);
		
		uid = popInt();
		
	}

}
