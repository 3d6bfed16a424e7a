/*
 * Plain data holder for a group member change, with the same fields and status and quit codes as
 * GroupInfoSync.
 */
package com.lorneza.group;

public class GroupMemberChangeInfo {
	public static final int STATUS_ADD = 1;
	public static final int STATUS_DEL = 2;

	public static final int QUIT_SELF = 1;
	public static final int QUIT_KICK = 2;
	
	
	public long gid;
	public int uid;
	public long sstamp;
	public String uuid;
	public int status;
	public int quitType = QUIT_SELF;
}
