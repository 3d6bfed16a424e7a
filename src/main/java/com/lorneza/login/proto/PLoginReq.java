/*
 * Builds a plain login request with URI 655361 carrying uid, password and device, in that order.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PLoginReq extends ProtoPacket {	   
	public int uid = 0;
	public String password = null;
	public String device = null;
	
	
	@Override
	public byte[] marshall() {
		this.setUri(655361);
		pushInt(uid);
		pushString16(password);
		pushString16(device);
		return super.marshall();
	}
	

}
