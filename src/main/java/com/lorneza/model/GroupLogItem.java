/*
 * A serializable record of one group log entry. deepClone makes an independent copy by writing the
 * object to a byte array with Java serialization and reading it back.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GroupLogItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int uid = 0;
	public int sender = 0;
	public long gid = 0;
	public long createTs = 0;
	public String content = null;
	public int type = 0;
	public int dir = 0;
	public int status = 0;
	public String msgFile = "";
	public int duration = 0;
	public int filesize = 0;
	public int count = 1;
	public int fileStats = 0;
	public int read = 0;
	public String uuid = "";
	public String tx = "";
	
	/**
	 * Any exception is caught, logged through ProtoLog and turned into a null result, so callers
	 * must check for null.
	 */
	public GroupLogItem deepClone() {
		GroupLogItem item = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
		
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray()); 
			ObjectInputStream ois = new ObjectInputStream(bis);
			item = (GroupLogItem)(ois.readObject());
		} catch (Exception e) {
			ProtoLog.error("GroupLogItem.deepClone, exception=" + e.toString());
		}
		
		return item;
	}

}
