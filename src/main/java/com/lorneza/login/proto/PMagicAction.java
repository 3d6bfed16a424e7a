package com.lorneza.login.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Carries three ints, from, to and type, under URI 1310720004. marshall and unmarshall use the
 * same order, so the packet round-trips.
 */
public class PMagicAction extends ProtoPacket {
    public int from = 0;
    public int to = 0;
    public int type = 0;
    
    @Override
    public byte[] marshall()
    {
            // The URI is set first, then the three ints are pushed in the order that unmarshall
            // pops them.
            this.setUri(1310720004);
            
            pushInt(from);
            pushInt(to);
            pushInt(type);
            
            return super.marshall();
    }
    
    @Override
    public void unmarshall(byte[] buf) 
    {
            super.unmarshall(buf);
            
            from = popInt();
            to = popInt();
            type = popInt();
    }
}
