/*
 * Hold request packet under URI 589827 carrying sid, uid and action as three ints, popped back in
 * the order they are pushed.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallHoldReq extends ProtoPacket {
	/**
	 * Named values defined alongside the action field.
	 */
	public static final int HOLD_START = 1;
	public static final int HOLD_STOP = 2;

	public int sid = 0;
	public int uid = 0;
	public int action = 0;

	@Override
	public byte[] marshall() {
		setUri(589827);
		pushInt(sid);
		pushInt(uid);
		pushInt(action);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		sid = popInt();
		uid = popInt();
		action = popInt();
	}
}
