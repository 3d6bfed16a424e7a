/*
 * Carries a buddy card with URI 1310720001, in the order sender, receiver, uid, nick. Both
 * directions are supported, so one class serves sending and receiving.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PSendBuddyCard extends ProtoPacket{
	public int sender = 0;
	public int receiver = 0;
	/**
	 * uid is a third int separate from sender and receiver.
	 */
	public int uid = 0; /*alias of friend*/
	public String nick = null;
	

	
	@Override
	public byte[] marshall() {
		this.setUri(1310720001);
	
		pushInt(sender);
		pushInt(receiver);
		pushInt(uid);
		pushString16(nick);
		
		return super.marshall();

	}
	
    @Override
	public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        
		sender = popInt();
		receiver = popInt();
		uid = popInt();
		nick = popString16();
    }
}
