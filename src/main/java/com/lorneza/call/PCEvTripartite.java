/*
 * Decodes an event naming a three-party inviter and invitee; both overloads run the base
 * unmarshall first, then pop two ints.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class PCEvTripartite extends ProtoPacket {
	public int inviter = 0;
	public int invitee = 0;
	
	public void unmarshall(byte[] body) {
		super.unmarshall(body);
		
		inviter = popInt();
		invitee = popInt();
		
	}

	public void unmarshall(ByteBuffer bb) {
		super.unmarshall(bb);
		
		inviter = popInt();
		invitee = popInt();
		
	}

}
