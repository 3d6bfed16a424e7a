/*
 * Encode-only call notice: inviter, invitee, a seconds timestamp, the nick via pushString16, then
 * sid; the push order is the wire order.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallNotify extends ProtoPacket
{
	public int inviter = 0;
	public int invitee = 0;
	public int ts_second = 0;
	public String nick = null;
	public int sid = 0;
	
	public byte[] marshall() {
		setUri(1310725);
		pushInt(inviter);
		pushInt(invitee);
		pushInt(ts_second);
		pushString16(nick);
		pushInt(sid);
		return super.marshall();
	}
}
