/*
 * Carries a group chat message both ways with one fixed layout: two int64 ids, a short type, five
 * ints and two strings. marshall and unmarshall list the fields in the same order, which must stay
 * matched.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGroupIMMsg extends ProtoPacket{
	public long gid = 0;
	/**
	 * vid defaults to Long.MAX_VALUE rather than 0 until it is set or decoded.
	 */
	public long vid = 0x7FFFFFFFFFFFFFFFl;
	public short type = 0;
	public int sender = 0;
	public int size = 0;
	public int duration = 0;
	public int sstamp = 0;
	public int lstamp = 0;
	/**
	 * content and nick start as empty strings rather than null.
	 */
	public String content = "";
	public String nick = "";
	
	@Override
	public byte[] marshall() 
	{
		setUri(917529);
		pushInt64(gid);
		pushInt64(vid);
		pushShort(type);
		pushInt(sender);
		pushInt(size);
		pushInt(duration);
		pushInt(sstamp);
		pushInt(lstamp);
		pushString16(content);
		pushString16(nick);
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		vid = this.popInt64();
		type = this.popShort();
		sender = this.popInt();
		size = this.popInt();
		duration = this.popInt();
		sstamp = this.popInt();
		lstamp = this.popInt();
		content = this.popString16();
		nick = this.popString16();
	}
	
}
