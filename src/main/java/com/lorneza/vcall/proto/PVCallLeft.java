/*
 * Each field is a 4-byte int, so a frame is 20 bytes with 20 in its length field; unmarshall pops
 * the three ints back after the 8-byte header.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Leave notice for uri 589831: uid, peer, then sid.
 */
public class PVCallLeft extends ProtoPacket {
	public int uid = 0;
	public int peer = 0;
	public int sid = 0;

	@Override
	public byte[] marshall() {
		setUri(589831);
		pushInt(uid);
		pushInt(peer);
		pushInt(sid);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		uid = popInt();
		peer = popInt();
		sid = popInt();
	}
}
