/*
 * Checkin packet: marshall sets its uri and writes uid, lat, lot, address, status and stamp in
 * that order, and unmarshall reads them back in the same order, so the two sequences must change
 * together.
 */
package com.lorneza.checkin;

import com.lorneza.protobase.ProtoPacket;

public class PCheckin extends ProtoPacket {

	public int uid;
	public int lat;
	public int lot;
	public String address;
	public String status;
	public long stamp;
	
	public PCheckin() {
		uid = 0;
		lat = 0;
		lot = 0;
		address = null;
		status = null;
		stamp = 0;
	}
	
	@Override
	public byte[] marshall() {
		setUri(0x4E200003);
		pushInt(uid);
		pushInt(lat);
		pushInt(lot);
		pushString16(address);
		pushString16(status);
		pushInt64(stamp);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		uid = popInt();
		lat = popInt();
		lot = popInt();
		address = popString16();
		status = popString16();
		stamp = popInt64();
	}
}
