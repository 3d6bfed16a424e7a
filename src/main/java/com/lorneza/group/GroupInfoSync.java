/*
 * Plain data holder for one group membership change: group id, user id, stamp, uuid, a STATUS_ADD
 * or STATUS_DEL status and a quit type, plus PROP_TYPE codes.
 */
package com.lorneza.group;

public class GroupInfoSync {
	public static final int STATUS_ADD = 1;
	public static final int STATUS_DEL = 2;

	public static final int QUIT_SELF = 1;
	public static final int QUIT_KICK = 2;
	
	public static final int PROP_TYPE_GID = 1;
	public static final int PROP_TYPE_GOWNER = 2;
	public static final int PROP_TYPE_GTYPE = 3;
	public static final int PROP_TYPE_GNAME = 4;
		
	public long gid;
	public int uid;
	public long sstamp;
	public String uuid;
	public int status;
	/**
	 * Defaults to QUIT_SELF unless a caller sets QUIT_KICK.
	 */
	public int quitType = QUIT_SELF;
}
