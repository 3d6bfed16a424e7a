package com.lorneza.picture.proto;

import com.lorneza.protobase.ProtoPacket;

public class PPictureNotify extends ProtoPacket{
	
	// variable declare
    public int 		sender  	= 0; 	    // sender user id
    public int 		receiver  	= 0; 		// receiver user id
    public int 		type  	    = 0; 	    // message type
    public int 		size  		= 0; 		// file size
    public int 		sstamp  	= 0; 		// sstamp
    public int 		lstamp  	= 0; 		// lstamp
    public String 	filename  	= ""; 	    // file name
    public long 	id          = 0;        // message id

    public PPictureNotify(){
    	super();
    }

    public byte[] marshall() {
    	
    	// ensure uri
        setUri(0x01f80004);
        
        // push parameters
        pushInt(sender);
        pushInt(receiver);
        pushInt(type);
        pushInt(size);
        pushInt(sstamp);
        pushInt(lstamp);
        pushString16( filename );
        pushInt64(id);

        // pack packet
        return super.marshall();
    }

    public void unmarshall(byte[] data) {
    	
    	// parse packet header
        super.unmarshall(data);
        
        // pop parameters
        sender 	    = popInt();
        receiver 	= popInt();
        type        = popInt();
        size 	    = popInt();
        sstamp      = popInt();
        lstamp      = popInt();
        filename    = popString16();
        id      = popInt64();
    }
}
