/*
 * Mutable record of one call session, keyed by sid in CallInfoMap; stamp drives expiry, and
 * call3rd marks three-party calls.
 */
package com.lorneza.call;

public class CallInfo 
{
	public long cid = 0;
	public int  sid = 0;
	public int  caller = 0;
	public int  callee = 0;
	public int[]  uids = null;
	public String ip = null;
	public short port = 0;
	public long stamp = 0;
	
	//3方通话, 我是发起者或者收者。
	public boolean call3rd = false; 
	public int  inviter = 0;
	public int  invitee = 0;
	
	public int status = 0;

	//拒接
	public boolean rejected = true;	    
}
