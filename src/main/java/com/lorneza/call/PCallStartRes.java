/*
 * Encode-only result for a call start: cid, uid and a short result code, pushed in wire order.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallStartRes extends ProtoPacket
{
	public long cid = 0;
	public int uid = 0;
	public short res = 0;
	
	public byte[] marshall() {
		setUri(1310724);
		pushInt64(cid);
		pushInt(uid);
		pushShort(res);
		return super.marshall();
	}
}
