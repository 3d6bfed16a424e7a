package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Decodes a pushed batch of notifications as uid followed by a 16-bit count of PNotifyItem
 * entries.
 */
public class PPushNotify extends ProtoPacket {
    public int uid = 0;
    public PNotifyItem[] notifies = null;    
    
    @Override
    public void unmarshall(byte[] buf) 
    {
        super.unmarshall(buf);
        
        uid = popInt();
      
        short len = popShort();
        // A count of zero leaves notifies null, not an empty array.
        if(len != 0)
        {
            notifies = new PNotifyItem[len];
            for(int i = 0 ; i < len ; i++)
            {
                notifies[i] = new PNotifyItem();
                // Items are read in order from this packet's buffer, each continuing where the
                // previous one ended.
                notifies[i].unmarshall(this.getBuffer());
            }
        }
    }
}
