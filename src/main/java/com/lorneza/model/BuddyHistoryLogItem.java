/*
 * Holds one chat-history record in public, mutable fields and can copy itself. deepClone writes
 * the object through Java serialization into an in-memory byte array and reads it back, which
 * yields a separate instance with its own copies of the fields. If any step throws, deepClone logs
 * the exception and returns null.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BuddyHistoryLogItem implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int uid;
	public long createTs;
	public String content;	
	public int type;	// message type
	public int dir; 	// chat direction
	public int status; 	// send or receive status
	public int peer;	// peer uid	
	public String msgFile;	
	public int duration;
	public int filesize;
	public int count;
	public int fileStats;
	public int read;
	public int buddycard_uid;
	public String uuid;
	public String tx;
	public long gid;
	
	public BuddyHistoryLogItem() {
		uid = 0;
		createTs = 0;
		content = null;
		type = 0;		// message type
		dir = 0;		// send or receive
		status  = 0;
		peer = 0;
		// msgFile, uuid and tx start as empty strings, but content starts as null, so readers of
		// content need a null check.
		msgFile = "";
		duration = 0;	// default 0
		filesize = 0;
		// count starts at 1, while the other numeric fields start at 0.
		count = 1;	
		fileStats = 0;
		read = 0;
		buddycard_uid = 0;
		this.uuid = "";
		this.tx = "";
		this.gid = 0;
	}
	
    /**
     * Callers must handle a null result, which comes back whenever writing or reading back the
     * object fails.
     */
    public BuddyHistoryLogItem deepClone() {
        BuddyHistoryLogItem planet = null; 
        try { 
                ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
                ObjectOutputStream oos = new ObjectOutputStream(bos); 
                oos.writeObject(this); 
                ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray()); 
                ObjectInputStream ois = new ObjectInputStream(bis); 
                planet = (BuddyHistoryLogItem) ois.readObject(); 
        } catch (Exception e) { 
                ProtoLog.error("GroupLogModel.BuddyHistoryLogItem.deepClone, exception=" + e.toString() );
        }
        return planet; 
    }	

}
