/*
 * Round-trip packet of two int stamps, written and read in the same order; because both are
 * 32-bit, a long time value cast into them keeps only its low 32 bits.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PMPRttTest extends ProtoPacket{
	
	
	public int stamp1 = 0;
	public int stamp2 = 0;
		
	@Override
	public byte[] marshall() {
		setUri(0x00020068);		
		pushInt(stamp1);
		pushInt(stamp2);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buffer){
		super.unmarshall(buffer);
		
		stamp1 = popInt();
		stamp2 = popInt();		
	}

}
