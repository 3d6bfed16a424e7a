/*
 * Names the short service ids as constants. The values are not contiguous and are not listed in
 * numeric order within groups.
 */
package com.lorneza.protobase;

// service id defines

public class ProtoSvid {
	
	public final static short SVID_DEAMON = 1;
	
	public final static short SVID_MPROXY = 2;
	public final static short SVID_MGROUP = 4;
	public final static short SVID_MSESS = 5;
	
	public final static short SVID_LOADTABLE = 8;
	public final static short SVID_VCALL = 9;
	public final static short SVID_LOGIN = 10;
	public final static short SVID_LVS = 11;
	
	public final static short SVID_GROUP = 14;
	public final static short SVID_GRPMGR = 15;
	
	public final static short SVID_CALL = 20;
	public final static short SVID_CROWD = 21;
	public final static short SVID_CALLMGR = 22;

	/**
	 * The 495 to 505 group is listed out of order; check every value in it before adding a new id,
	 * so that the new id does not repeat one already used.
	 */
	public final static short SVID_GINFO = 501;
	public final static short SVID_BUDDYLIST = 502;
	public final static short SVID_UINFO = 500;
	public final static short SVID_NOTIFY = 499;
	
	public final static short SVID_MSG_PUB = 498;
	public final static short SVID_MSG_WATCHER = 497;
	public final static short SVID_ROUTER = 495;
	
	public final static short SVID_P2PHELPER = 505;
	
	public final static short SVID_VOICE_MAIL	= 504;
	
	/**
	 * 20000 and 30000 still fit in a short, whose largest value is 32767.
	 */
	public final static short SVID_CLIENT = 20000;
	
	public final static short SVID_UNIVERSAL = 30000;
}
