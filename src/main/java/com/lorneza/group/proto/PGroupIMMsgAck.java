/*
 * Acknowledgement packet with int64 gid and vid, then shorts res and type, written and read in
 * that order.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGroupIMMsgAck extends ProtoPacket{
	public long gid = 0;
	public long vid = 0;

	/**
	 * res starts at Short.MAX_VALUE, 32767, rather than 0 until set or decoded.
	 */
	public short res = Short.MAX_VALUE;
	public short type = 0;

	@Override
	public byte[] marshall() 
	{
		setUri(917530);
		pushInt64(gid);
		pushInt64(vid);
		pushShort(res);
		pushShort(type);

		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		vid = this.popInt64();
		res = this.popShort();
		type = this.popShort();
	}
}
