/*
 * Stream data packet of seven int header fields followed by a byte slice. marshall appends payload
 * from offset for len bytes after the header. unmarshall reads only the seven header ints and
 * leaves payload, offset and len as they were.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PMPStreamData2 extends ProtoPacket{
	
	public int sid = 0;
	public int from = 0;
	public int seq = 0;
	public int bit_flag = 0;
	public int key = 0;
	public int packets = 0;
	public int begin = 0;
	public byte []payload = null;
	public int offset = 0;
	public int len = 0;
	
	@Override
	public void unmarshall(byte[] buffer) {
		super.unmarshall(buffer);
		
		sid = popInt();
		from = popInt();
		seq = popInt();
		bit_flag = popInt();	
		key = popInt();
		packets = popInt();
		begin = popInt();
	}
	
	@Override
	public byte[] marshall() {
		setUri(0x00020065);		
		pushInt(sid);
		pushInt(from);
		pushInt(seq);
		pushInt(bit_flag);
		pushInt(key);	
		pushInt(packets);
		pushInt(begin);
		// Only len bytes starting at offset are written, so a larger reusable buffer can be
		// passed.
		pushBytes(payload, offset, len);
		return super.marshall();
	}
}
