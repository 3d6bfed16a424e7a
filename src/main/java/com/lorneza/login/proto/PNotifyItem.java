/*
 * Decodes one notification entry made of mid, type, ts and an int array of uids. Like PMsgItem, it
 * reads from a ByteBuffer passed in by an enclosing packet, here PPushNotify.
 */
package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

public class PNotifyItem extends ProtoPacket {
    /**
     * Named values for type. MSG_TYPE_CALL here is 0x0001FFFF, which differs from the value of the
     * same name in PMsgItem.
     */
    public static final int NOTIFY_TYPE_ALL = 0x00000000;
    public static final int NOTIFY_TYPE_BD_ULIST_CHANGE = 0x00000001;
    public static final int NOTIFY_TYPE_BD_INVIN = 0x00000002;
    public static final int NOTIFY_TYPE_BD_RECOMMEND = 0x00000003;
    public static final int NOTIFY_TYPE_BD_GLIST_CHANGE = 0x00000004;
    public static final int NOTIFY_TYPE_BD_GREQIN = 0x00000005;
    public static final int MSG_TYPE_CALL = 0x0001FFFF;
  
    public long mid = 0;
    public int type = 0;
    public int ts = 0;
    public int[] uids = null;
    
    @Override
    public void unmarshall(java.nio.ByteBuffer bf) 
    {
            super.unmarshall(bf);
            
            mid = popInt64();
            type = popInt();
            ts = popInt();
            uids = popIntArray();
    }
}
