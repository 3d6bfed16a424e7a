/*
 * Holds one voice mail record whose type, direction and status take the MSG_TYPE_, CHAT_DIR_ and
 * STATUS_ values. The constructor starts an incoming voice message with zeroed numbers and empty
 * strings; read takes CHAT_DIR_IN's value 1, and status starts at 0, which matches none of the
 * STATUS_ values.
 */
package com.lorneza.model;

public class VoiceMailInfo {
	
	public static final int MSG_TYPE_VM	= 0;
	public static final int MSG_TYPE_PIC = 1;
	public static final int MSG_TYPE_TEXT = 2;
	
	public static final int CHAT_DIR_IN	= 1;
	public static final int CHAT_DIR_OUT = 2;
	
	public static final int STATUS_NEW	= 1;
	public static final int STATUS_UNREAD = 2;
	public static final int STATUS_READ = 3;

	public int uid;
	public int type;
	public int dir;
	public int status;
	public long sstamp;
	public long lstamp;
	public int duration;
	public int read;
	public String file;
	public int size;
	public long vid;
	public int fileStatus;
	public String uuid;
	public String tx;
	
	public VoiceMailInfo(){
		uid = 0;
		type = MSG_TYPE_VM;
		dir = CHAT_DIR_IN;
		status = 0;
		sstamp = 0;
		lstamp = 0;
		duration = 0;
		read = CHAT_DIR_IN;
		file = "";
		size = 0;
		vid = 0;
		fileStatus = 0;
		uuid = "";
		tx = "";
	}
	
}
