/*
 * Encodes and decodes the create reply with mirrored field orders, so a field added to one method
 * must go in the other at the same position.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PMPCreateRes extends ProtoPacket{

	public int res = 0;
	public int sid = 0;
	public int uid = 0;
	public String nick = null;
	public String mobile = null;
	public String stream = null;
	public String ms_ip = null;
	public short ms_port = 0;
	public int type = 0;

	@Override
	public byte[] marshall() {
		setUri(0x00020002);	
		pushInt(res);
		pushInt(sid);
		pushInt(uid);
		pushString16(nick);
		pushString16(mobile);
		pushString16(stream);
		pushString16(ms_ip);
		// ms_port is a signed short, so a port above 32767 reads as negative in Java and needs
		// masking with 0xFFFF before use.
		pushShort(ms_port);
		pushInt(type);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buffer){
		super.unmarshall(buffer);
		
		res = popInt();
		sid = popInt();
		uid = popInt();
		nick = popString16();
		mobile = popString16();
		stream = popString16();
		ms_ip = popString16();
		ms_port = popShort();
		type = popInt();
	}

}
