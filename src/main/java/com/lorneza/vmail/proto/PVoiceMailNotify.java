/*
 * One-to-one voice mail notification under URI 33030146 that can be built and parsed. marshall
 * writes sender, receiver, type, size, duration, sstamp, lstamp, filename, a 32-bit vid, a 64-bit
 * vid64 and tx. unmarshall pops the same sequence, so both ends must agree on this layout.
 */
package com.lorneza.vmail.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVoiceMailNotify extends ProtoPacket {
	public int sender = 0;
	public int receiver = 0;
    public int type = 0;
	public int size = 0;
	public int duration = 0;
	public int sstamp = 0;
	public int lstamp = 0;
	public String filename = "";
	public int vid = 0x7FFFFFFF; 
    public long vid64 = 0x7FFFFFFFFFFFFFFFL;
	public String tx = "";
	
	@Override
	public byte[] marshall() {
        setUri(33030146);
        pushInt(sender);
        pushInt(receiver);
        pushInt(type);
        pushInt(size);
        pushInt(duration);
        pushInt(sstamp);
        pushInt(lstamp);
        pushString16(filename);
        // Both id slots are always written, each with its max-value default unless set, so the
        // layout does not depend on which one the caller fills.
        pushInt(vid);
        pushInt64(vid64);
        pushString16(tx);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] content) {
		super.unmarshall(content);
        
        sender = popInt();
        receiver = popInt();
        type = popInt();
        size = popInt();
        duration = popInt();
        sstamp = popInt();
        lstamp = popInt();
        filename = popString16();
        vid = popInt();
        vid64 = popInt64();
        tx = popString16();
	}
}
