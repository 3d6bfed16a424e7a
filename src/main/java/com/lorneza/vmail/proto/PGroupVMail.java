/*
 * Group voice mail packet that can be built and parsed. marshall writes gid, vid, sender, size,
 * duration, sstamp, lstamp, filename, nick and tx under URI 917526, and unmarshall reads them back
 * in that same order.
 */
package com.lorneza.vmail.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGroupVMail extends ProtoPacket {
	public long gid = 0;
	public long vid = 0x7FFFFFFFFFFFFFFFL; 
	public int sender = 0;
	public int size = 0;
	public int duration = 0;
	/**
	 * Both timestamps are 32-bit on the wire, unlike the long fields in GVMailInfo.
	 */
	public int sstamp = 0;
	public int lstamp = 0;
	public String filename = "";
	public String nick = "";
	public String tx = "";
	
	@Override
	public byte[] marshall() {
        setUri(917526);
        pushInt64(gid);
        pushInt64(vid);
        pushInt(sender);
        pushInt(size);
        pushInt(duration);
        pushInt(sstamp);
        pushInt(lstamp);
        pushString16(filename);
        pushString16(nick);
        pushString16(tx);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] content) {
		// The base header must be consumed first, and the pop order must match marshall field for
		// field, or every later field shifts.
		super.unmarshall(content);
		
		gid = popInt64();
		vid = popInt64();
		
		sender = popInt();
		size = popInt();
		duration = popInt();
		sstamp = popInt();
		lstamp = popInt();
		filename = popString16();
		nick = popString16();
		tx = popString16();
	}
}
