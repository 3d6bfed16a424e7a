/*
 * Plain record for one stored chat message, which can be a voice mail, picture or text. It comes
 * with integer constants for message type, chat direction and read status.
 */
package com.lorneza.voicemail;

public class GVoiceMailInfo {
	public static final int MSG_TYPE_VM = 0;
	public static final int MSG_TYPE_PIC = 1;
    public static final int MSG_TYPE_TEXT = 2;
	
    public static final int CHAT_DIR_IN = 1;
	public static final int CHAT_DIR_OUT = 2;
    
    public static final int STATUS_NEW = 1;
    public static final int STATUS_UNREAD = 2;
    public static final int STATUS_READ = 3;
    
    public int sender = 0;
	public long gid = 0;
	public long vid = 0;
	// 0: vmail; 1: picture; 2: text
	public int type = 0;
    /**
     * New records start as incoming.
     */
    public int dir = CHAT_DIR_IN;
	// <1: new; 2: unread; 3-read>
	public int status = 0;
	public long sstamp = 0;
	public long lstamp = 0;
	public int duration = 0;
	public int read = 1;
	public String file = "";
	public int size = 0;
	public int fileStatus = 0;
	public String uuid = "";
	// text
	public String tx = "";
    
}
