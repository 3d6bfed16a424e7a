/*
 * Pairs a participant uid with an int status, starting at STATUS_UNKNOWN.
 */
package com.lorneza.call;

public class CallPeerInfo {
	public static final int STATUS_UNKNOWN 	= 0;
	public static final int STATUS_INVITED 	= 1;
	public static final int STATUS_JOINED 	= 2;
	public static final int STATUS_OFFLINE 	= 3;
	
	public int uid = 0;
	public int status = STATUS_UNKNOWN;
}
