/*
 * Encode-only call request: caller, callee and nick, then the callee list last, after every fixed
 * field.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallReq extends ProtoPacket {
	public int caller = 0;
	public int callee = 0;
	public String nick = null;
	public int[] callees = null; // 该字段可以不存在，多用于构建三方通话
	public byte[] marshall() {
		setUri(1310721);
		pushInt(caller);
		pushInt(callee);
		pushString16(nick);
		pushIntArray(callees);
		return super.marshall();
	}
}
