/*
 * Peer status packet under URI 589840 carrying sid, uid, network type, city and signal strength.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallPeerStatus extends ProtoPacket {
	public int sid = 0;
	public int uid = 0;
	public int netType = 0;
	public int signalStrength = 0;
	public String city = "";

	@Override
	public byte[] marshall() {
		setUri(589840);
		pushInt(sid);
		pushInt(uid);
		pushInt(netType);
		// city goes on the wire before signalStrength, unlike the field order; unmarshall follows
		// the same wire order.
		pushString16(city);
		pushInt(signalStrength);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		sid = popInt();
		uid = popInt();
		netType = popInt();
		city = popString16();
		signalStrength = popInt();
	}
}
