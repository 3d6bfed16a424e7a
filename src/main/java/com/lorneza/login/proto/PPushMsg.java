package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Decodes a pushed batch as uid followed by a 16-bit count of PMsgItem entries.
 */
public class PPushMsg extends ProtoPacket {
    public int uid = 0;
    public PMsgItem[] msgs = null;    
    
    @Override
    public void unmarshall(byte[] buf) 
    {
        super.unmarshall(buf);
        
        uid = popInt();
      
        short len = popShort();
        // A count of zero leaves msgs null, not an empty array.
        if(len != 0)
        {
            msgs = new PMsgItem[len];
            for(int i = 0 ; i < len ; i++)
            {
                msgs[i] = new PMsgItem();
                // Each item reads from this packet's buffer, so items follow one another in order
                // after the count.
                msgs[i].unmarshall(this.getBuffer());
            }
        }
    }
}
