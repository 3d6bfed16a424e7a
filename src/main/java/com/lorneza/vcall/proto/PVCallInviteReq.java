/*
 * Invite request under URI 589825 holding caller and callee ids, a nick, session id, address,
 * port, type and a 64-bit stamp; unmarshall pops them in marshall's order.
 */
package com.lorneza.vcall.proto;

import com.lorneza.protobase.ProtoPacket;

public class PVCallInviteReq extends ProtoPacket {
    public int inviter = 0;
    public int invitee = 0;
    public String nick = null;
    public int sid = 0;
    public String ip = null;
    /**
     * A Java short holds only -32768 to 32767, so a port like 50000 is stored and sent as -15536.
     */
    public short port = 0;
    public int type = 0;
    public long stamp = 0;

    @Override
    public byte[] marshall() {
        setUri(589825);
        pushInt(inviter);
        pushInt(invitee);
        pushString16(nick);
        pushInt(sid);
        pushString16(ip);
        pushShort(port);
        pushInt(type);
        pushInt64(stamp);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        inviter = popInt();
        invitee = popInt();
        nick = popString16();
        sid = popInt();
        ip = popString16();
        port = popShort();
        type = popInt();
        stamp = popInt64();
    }
}
