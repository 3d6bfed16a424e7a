/*
 * Encode-only stop packet: cid, uid, then a short reason, pushed in that order after the URI is
 * set.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

// 挂断电话
public class PCallStop extends ProtoPacket {
	public long cid = 0;
	public int uid = 0;
	public short reason = 0;
	
	public byte[] marshall(){
		setUri(1310728);

		pushInt64(this.cid);
		pushInt(this.uid);
		pushShort(this.reason);
		
		return super.marshall();
	}
}
