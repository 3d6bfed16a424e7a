/*
 * Converts a user record to and from a buffer. Both directions walk the same order after the base
 * fields: uid, nick, mobile, then a 16-bit count followed by that many int key and string value
 * pairs held in exts. The two methods must change together, since any difference in order garbles
 * what the other side reads.
 */
package com.lorneza.login.base.proto;

import android.util.SparseArray;

import com.lorneza.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class PUInfo extends ProtoPacket{
	public int uid = 0;
	public String mobile = null;
	public String nick = null;
	public SparseArray<String> exts = new SparseArray<String>();
	
	public static final int UINFO_UID       = 0x01;
    public static final int UINFO_PASSPORT  = 0x02;
    public static final int UINFO_NICK      = 0x03;
    public static final int UINFO_MOBILE    = 0x04;
    public static final int UINFO_SEX       = 0x05;
    public static final int UINFO_JIFEN     = 0x06;
    public static final int UINFO_ADDRESS   = 0x07;
    
    public static final int UINFO_IMAGE_URI = 0x08;
    public static final int UINFO_SIGN      = 0x09;

    
    @Override
    public void unmarshall(ByteBuffer buff) {
        super.unmarshall(buff);
        this.uid = popInt();
        this.nick = popString16();
        this.mobile = popString16();
        // The count is a signed short. An exts map with more than 32767 entries would be cast to a
        // negative count on write, and this loop would then read no pairs.
        short len = popShort();
        for(int i=0; i<len; i++){
        	int k = popInt();
        	String v = popString16();
        	exts.put(k, v);
        }
    }

    @Override
    public void marshall(ByteBuffer buff) {
        super.marshall(buff);
        pushInt(this.uid);
        pushString16(this.nick);
        pushString16(this.mobile);
        pushShort((short)exts.size());
        for(int i=0; i<exts.size(); i++){
        	int k = exts.keyAt(i);
        	String v = exts.valueAt(i);
        	pushInt(k);
        	pushString16(v);
        }
    }

}
