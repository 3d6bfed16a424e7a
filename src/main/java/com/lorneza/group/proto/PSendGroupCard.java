/*
 * Encodes and decodes a group card: ints sender, receiver and members, then int64 gid and stamp,
 * then the gname and uuid strings.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PSendGroupCard extends ProtoPacket{
	public int sender = 0;
	public int receiver = 0;
	public int members = 0;
	public long gid = 0;
	public long stamp = 0;
	public String gname = null;
	public String uuid = null;
	
	@Override
	public byte[] marshall() 
	{
		setUri(1310720005);
		pushInt(sender);
		pushInt(receiver);
		pushInt(members);
		pushInt64(gid);
		// Unlike the invite packet, stamp travels as a full int64 with no seconds conversion, so
		// no precision is dropped.
		pushInt64(stamp);
		pushString16(gname);
		pushString16(uuid);

		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		sender = this.popInt();
		receiver = this.popInt();
		members = this.popInt();
		gid = this.popInt64();
		stamp = this.popInt64();
		gname = this.popString16();
		uuid = this.popString16();
	}
}
