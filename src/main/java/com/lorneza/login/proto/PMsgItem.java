/*
 * Decodes one message entry made of mid, type, ts and a byte payload. It reads from a ByteBuffer
 * rather than a byte array, so an enclosing packet such as PPushMsg decodes each item in turn from
 * its own buffer. The item sets no URI and has no marshall of its own.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PMsgItem extends ProtoPacket {
    /**
     * Named values for the type field; MSG_TYPE_ALL is 0.
     */
    public static final int MSG_TYPE_ALL = 0x00000000;
    public static final int MSG_TYPE_CALL = 0x00000001;  // message of call;
    public static final int MSG_TYPE_CALENDAR = 0x00000002;
    public static final int MSG_TYPE_GROUP = 0x00000003;
    public static final int MSG_TYPE_VOICE_MAIL = 0x00000004; // voicemail;
    public static final int MSG_TYPE_DB_INVIN = 0x00000005;  
    public static final int MSG_TYPE_BUDDY_CARD = 0x00000006; // message of buddycard;
    public static final int MSG_TYPE_LBS = 0x00000007;
    public static final int MSG_TYPE_IM = 0x00000008; 
    public static final int MSG_TYPE_CHECKIN = 0x00000009;
    public static final int MSG_TYPE_GINFO = 0x0000000A;
    
    public long mid = 0;
    public int type = 0;
    public int ts = 0;
    public byte[] data = null;
    
    @Override
    public void unmarshall(java.nio.ByteBuffer bf) 
    {
            super.unmarshall(bf);
            
            mid = popInt64();
            type = popInt();
            ts = popInt();
            // data is the last field, so its byte block ends the item, and the next item in the
            // enclosing buffer starts right after it.
            data = popBytes();
    }
}
