/*
 * Carries a one-to-one text message with URI 1310770, and marshall and unmarshall share one field
 * order. That order differs from the group message: vid comes before the two stamps, and nick
 * comes before text. The two classes cannot share field-order code.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PIMSendText extends ProtoPacket{
	public int sender = 0;
	public int receiver = 0;
	public long vid = 0;
	public int sstamp = 0;
	public int lstamp = 0;
	public String uuid = "";
	public String nick = "";
	public String text = "";
	
	
	public byte[] marshall() {
		this.setUri(1310770);
		pushInt(this.sender);
		pushInt(this.receiver);
		pushInt64(this.vid);
		pushInt(this.sstamp);
		pushInt(this.lstamp);
		pushString16(this.uuid);
		pushString16(this.nick);
		pushString16(this.text);
		return super.marshall();
    }
	
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		// The pops must mirror the pushes in marshall exactly. A swapped pair, such as nick and
		// text, would decode each string into the wrong field without any error.
		sender = popInt();
		receiver = popInt();
		vid = popInt64();
		sstamp = popInt();
		lstamp = popInt();
		uuid = popString16();
		nick = popString16();
		text = popString16();
	}

}
