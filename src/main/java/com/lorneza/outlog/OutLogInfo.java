/*
 * Mutable record with public fields for one message or call entry, plus groups of integer codes:
 * ITEM_TYPE values 100 to 102, SUB_TYPE values 1 to 10, two chat directions and three chat
 * statuses. A new object holds zeros and empty strings, so a type or subtype of 0 matches none of
 * the codes. Both strings start empty rather than null.
 */
package com.lorneza.outlog;

public class OutLogInfo {
	public static final int ITEM_TYPE_PERSONAL = 100;
	public static final int ITEM_TYPE_GROUP = 101;
	public static final int ITEM_TYPE_OTHER = 102;
	
	public static final int SUB_TYPE_CALL = 1;
	public static final int SUB_TYPE_CALENDAR = 2;
	public static final int SUB_TYPE_BUDDY_CARD = 3;
	public static final int SUB_TYPE_VM = 4;
	public static final int SUB_TYPE_PIC = 5;
	public static final int SUB_TYPE_TXT = 6;
	public static final int SUB_TYPE_INVITE = 7;
	public static final int SUB_TYPE_MEMBER = 8;						
	public static final int SUB_TYPE_BULLETIN = 9;
	public static final int SUB_TYPE_ADD_BUDDY = 10;					
	
	public static final int CHAT_DIR_IN = 1;
	public static final int CHAT_DIR_OUT = 2;
	
	public static final int CHAT_STATUS_DONE = 1;
	public static final int CHAT_STATUS_MISSED = 2;
	public static final int CHAT_STATUS_REJECT = 3;
	
	public int uid = 0;
	public long gid = 0;
	public int type = 0;
	public int subtype = 0;
	public long stamp = 0;
	public int dir = 0; // 更新最后消息操作时的状态，对应 CHAT_DIR_IN 或 CHAT_DIR_OUT
	public int unreadCnt = 0;
	public int callStatus = 0; // 是否完成通话
	public int stickTop = 0; // 是否置顶

	public String msg = "";
	public String name = "";
}
