package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Audio stream data (uri 0x20064), laid out as PMPStreamData2 without the video fields: sid,
 * from, seq, then the first len bytes of payload as a byte block.
 */
public class PMPStreamData extends ProtoPacket{
	
	public int sid = 0;
	public int from = 0;
	public int seq = 0;
	public byte []payload = null;
	public int len = 0;
	
	@Override
	public void unmarshall(byte[] buffer) {
		super.unmarshall(buffer);
		
		sid = popInt();
		from = popInt();
		seq = popInt();
		payload = popBytes();
		len = payload.length;
	}
	
	@Override
	public byte[] marshall() {
		setUri(0x00020064);		
		pushInt(sid);
		pushInt(from);
		pushInt(seq);
		pushBytes(payload, 0, len);
		return super.marshall();
	}
}
