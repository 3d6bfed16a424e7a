/*
 * Mutable record of a card exchanged with a peer, with public fields that default to an inbound,
 * unread state.
 */
package com.lorneza.protobase;

public class ProtoBuddyCardInfo {
    public static final int CHAT_DIR_IN = 1;
    public static final int CHAT_DIR_OUT = 2;
    
    public static final int STATUS_NEW = 1;        //新消息
    public static final int STATUS_UNREAD = 2;     //未读
    public static final int STATUS_READ = 3;       //已读
    
  
	public int peer = 0; //对端id
	public int uid = 0; //自己id
	public String nick = "";
	public int dir = CHAT_DIR_IN;
    public long sstamp = 0;
    public long lstamp = 0;
    /**
     * read and status both start as STATUS_UNREAD but are separate fields, and nothing here keeps
     * them in step.
     */
    public int read = STATUS_UNREAD;
	public String uuid = "";
    public int status = STATUS_UNREAD;
}
