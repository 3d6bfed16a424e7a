/*
 * User list for a call: cid, a short type, then the uid list. Encoding and decoding use the same
 * order, so a round trip restores all three.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallUserList extends ProtoPacket 
{
	public long cid = 0;
	public short type = 0;
	public int[] uids = null;
	
	public byte[] marshall() {
		setUri(1310734);
		pushInt64(cid);
		pushShort(type);
		pushIntArray(uids);
		return super.marshall();
	}
	
	public void unmarshall(byte[] body) {
		super.unmarshall(body);
		cid = popInt64();
		type = popShort();
		uids = popIntArray();
	}
}
