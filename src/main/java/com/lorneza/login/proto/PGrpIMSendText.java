/*
 * Carries a group text message in both directions: marshall sets URI 917531 and pushes the fields,
 * and unmarshall pops them back. Both methods use one order: gid, sender, sstamp, lstamp, vid,
 * uuid, text, nick. A field added to one method must go into the other at the same position.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGrpIMSendText extends ProtoPacket {
	public long gid = 0;
    public int sender = 0;
    public int sstamp = 0;
    public int lstamp = 0;
    public long vid = 0;
    public String uuid = "";
    public String text = "";
    public String nick = "";
    
 
    @Override
	public byte[] marshall() {
        // The URI is set before any field is pushed, so each push lands after the header setting.
        this.setUri(917531);
        pushInt64(this.gid);
        pushInt(this.sender);
        pushInt(this.sstamp);
        pushInt(this.lstamp);
        pushInt64(this.vid);
        pushString16(this.uuid);
        pushString16(this.text);
        pushString16(this.nick);
        return super.marshall();
    }
    
    @Override
	public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        
    	gid = popInt64();
        sender = popInt();
        sstamp = popInt();
        lstamp = popInt();
        vid = popInt64();
        uuid = popString16();
        text = popString16();
        nick = popString16();
    }
}
