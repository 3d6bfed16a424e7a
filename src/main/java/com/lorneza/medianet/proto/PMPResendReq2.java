/*
 * Same fields and order as PMPResendReq, from, seq and p2p as int, int, short, differing only in
 * the URI that marshall sets.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PMPResendReq2 extends ProtoPacket{
	public int from = 0;
	public int seq = 0;
	public short p2p = 0;
	
	@Override
	public byte[] marshall() {
		setUri(0x00020069);							
		pushInt(from);		
		pushInt(seq);
		pushShort(p2p);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buffer){
		super.unmarshall(buffer);
		
		from = popInt();
		seq = popInt();
		p2p = popShort();
	}
}
