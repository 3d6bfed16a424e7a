/*
 * Outgoing-only push notify under URI 33030147 that writes sender, receiver and nick; unlike
 * P1v1PushNotify it sends no type.
 */
package com.lorneza.vmail.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVMailPushNotify extends ProtoPacket {
	public int sender = 0;
	public int receiver = 0;
	public String nick = null;
	
	public byte []marshall() {
		setUri(33030147);
		pushInt(sender);
		pushInt(receiver);
		pushString16(nick);
		
		return super.marshall();
	}
}
