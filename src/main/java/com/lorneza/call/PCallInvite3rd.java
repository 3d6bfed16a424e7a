/*
 * Three-party invite for a call; marshall writes cid, caller and callee in that order after
 * setting the URI, and unmarshall reads them back the same way.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallInvite3rd extends ProtoPacket {
	public long cid = 0;  		// 通话id
	public int caller = 0;		// 主叫
	public int callee = 0;		// 被叫

	public byte[] marshall() {
		setUri(1310730);
		pushInt64(cid);
		pushInt(caller);
		pushInt(callee);
		return super.marshall();
	}

	public void unmarshall(byte[] body) {
		super.unmarshall(body);

		cid = popInt64();
		caller = popInt();
		callee = popInt();
	}
}
