/*
 * Decodes a query reply by popping its fields after super.unmarshall(buffer), in the exact order
 * the reply lays them out, so reordering any pop shifts every later field.
 */
package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

public class PLTQueryRes extends ProtoPacket{
	
	public int res;
	public int uid;
	public String key;
	public String ip;	
	public short port;
	public int load;	
	public int load_max;
	
	public void unmarshall(byte[] buffer){
		super.unmarshall(buffer);
		
		res = popInt();
		uid = popInt();
		key = popString16();
		ip = popString16();
		port = popShort();
		load = popInt();
		load_max = popInt();
	}
}
