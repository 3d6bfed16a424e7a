/*
 * Mutable record of one group voice mail's fields, such as ids, sender, size, timestamps and text,
 * plus send bookkeeping in sendTs and retries; its type defaults to the voice-group IM type.
 */
package com.lorneza.vmail.proto;

import com.lorneza.login.LoginConst;

public class GVMailInfo {
	public final int MAX_RETIES = 5;
	
	public long gid = 0;
	public long vid = 0x7FFFFFFFFFFFFFFFL; 
	public int sender = 0;
	public int size = 0;
	public int duration = 0;
	public long sstamp = 0;
	/**
	 * Unlike PGroupVMail, both timestamps are kept as long here.
	 */
	public long lstamp = 0;
	public String filename = "";
	public String nick = "";
	public String tx = "";
	public long sendTs = 0;
	public int retries = 0;
	public short type = LoginConst.IM_TYPE_VOICE_GRP;
}
