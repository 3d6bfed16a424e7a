/*
 * Plain data record for a buddy card: the constructor sets an empty nick, inbound direction and
 * read to 1, leaving the other fields at 0.
 */
package com.lorneza.model;

public class BuddyCardInfo
{
	public static final int STATUS_SEND_SUCCEED = 1;
	public static final int STATUS_SEND_FAILED = 2;
	public static final int CHAT_DIR_IN = 1;
	public static final int CHAT_DIR_OUT = 2;
	
	public int peer;
	public int uid;
	public String nick;
	public int dir;
	public long sstamp;
	public long lstamp;
	public int read;
	
	public BuddyCardInfo()
	{
		peer = 0;
		uid = 0;
		nick = "";
		dir = CHAT_DIR_IN;
		sstamp = 0;
		lstamp = 0;
		read = 1;
	}
}
