package com.lorneza.p2p.proto;

import com.lorneza.protobase.ProtoPacket;

public class PP2pPunchReq extends ProtoPacket{
	
	// variable declare
    public int 		uid  	= 0; 		// request user id
    public int 		peer  	= 0; 		// peer user id
    public String 	sdp  	= null; 	// sdp string
    public int 		port  	= 0; 		// port
    public int 		seq  	= 0; 		// sequence number
    
    public PP2pPunchReq(){
    	super();
    }

    public byte[] marshall() {
    	
    	// ensure uri
        setUri(0x01f9000a);
        
        // push parameters
        pushInt(uid);
        pushInt(peer);
        pushString16( sdp );
        pushInt(port);
        pushInt(seq);

        // pack packet
        return super.marshall();
    }

    public void unmarshall(byte[] data) {
    	
    	// parse packet header
        super.unmarshall(data);
        
        // pop parameters
        uid 	= popInt();
        peer 	= popInt();
        sdp 	= popString16();
        port 	= popInt();
        seq 	= popInt();
    }
}
