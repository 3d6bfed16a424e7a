/*
 * Outgoing-only push notify: marshall sets the URI and writes sender, receiver, nick and a short
 * type, in that order.
 */
package com.lorneza.vmail.proto;

import com.lorneza.protobase.ProtoPacket;

public class P1v1PushNotify extends ProtoPacket {
	public int sender = 0;
	public int receiver = 0;
	public String nick = null;
	public short type = 0;
	
	public byte []marshall() {
		// Same URI as PVMailPushNotify; this variant adds type after nick.
		setUri(33030147);
		pushInt(sender);
		pushInt(receiver);
		pushString16(nick);
		pushShort(type);
		
		return super.marshall();
	}
}
