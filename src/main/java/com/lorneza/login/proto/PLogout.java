/*
 * Builds a logout request with URI 655364 holding only uid.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PLogout extends ProtoPacket {
    public int uid = 0;
	
    @Override
	public byte[] marshall() {
		this.setUri(655364);
		pushInt(uid);
  
		return super.marshall();
	}
}
