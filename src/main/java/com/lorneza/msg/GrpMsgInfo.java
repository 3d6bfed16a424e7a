/*
 * Holds one group message record: gid and sender beside the type, direction and status fields that
 * use the MSG_TYPE_, CHAT_DIR_ and STATUS_ values. The constructor starts an incoming voice
 * message with status 0, outside the STATUS_ values, read set to CHAT_DIR_IN's value 1, and empty
 * strings, so no field starts null.
 */
package com.lorneza.msg;

public class GrpMsgInfo {
	
	public static final int MSG_TYPE_VM	= 0;
	public static final int MSG_TYPE_PIC = 1;
	public static final int MSG_TYPE_TEXT = 2;
	
	public static final int CHAT_DIR_IN	= 1;
	public static final int CHAT_DIR_OUT = 2;
	
	public static final int STATUS_NEW = 1;
	public static final int STATUS_UNREAD = 2;
	public static final int STATUS_READ = 3;
	
	public int type;
	public int sender;
	public int otherUid;
	public int dir;
	public int status;
	public int size;
	public int fileStatus;
	public int duration;
	public int read;
	
	public long gid;
	public long otherGid;
	
	public long vid;
	public long sstamp;
	public long lstamp;
	
	public String uuid;
	public String file;
	public String tx;	
	
	public GrpMsgInfo(){
		type = MSG_TYPE_VM;
		sender = 0;
		otherUid = 0;
		dir = CHAT_DIR_IN;
		status = 0;
		size = 0;
		fileStatus = 0;
		duration = 0;
		read = CHAT_DIR_IN;
		
		gid = 0;
		otherGid = 0;
		
		vid = 0;
		sstamp = 0;
		lstamp = 0;
		
		uuid = "";
		file = "";
		tx = "";
	}
}
