/*
 * Location message packet: marshall tags it with a fixed uri and writes uid, peer, lat, lot, addr
 * and stamp in that order, and unmarshall reads them back in the same order, so the two sequences
 * must change together.
 */
package com.lorneza.lbs.proto;

import com.lorneza.protobase.ProtoPacket;

public class PLbsMsg extends ProtoPacket 
{
	public int uid;
	public int peer;
	public int lat;
	public int lot;
	public String addr;
	public long stamp;
	
	public PLbsMsg() 
	{
		uid = 0;
		peer = 0;
		lat = 0;
		lot = 0;
		addr = null;
		stamp = 0;
	}
	
	public byte[] marshall()
	{
		setUri(1310720002);
		pushInt(uid);
		pushInt(peer);
		pushInt(lat);
		pushInt(lot);
		pushString16(addr);
		pushInt64(stamp);
		
		return super.marshall();
	}
	
	public void unmarshall(byte[] data)
	{
		super.unmarshall(data);
		
		uid = popInt();
		peer = popInt();
		lat = popInt();
		lot = popInt();
		addr = popString16();
		stamp = popInt64();
	}
}
