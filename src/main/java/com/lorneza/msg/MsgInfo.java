/*
 * Holds one chat message record keyed by uid and otherUid, with the same constant sets and
 * defaults as the group record: incoming voice message, status 0, read 1, empty strings.
 * getCallTitle turns a call entry into display text, comparing type and status against
 * MsgInfoHelper's constants rather than the ones declared here.
 */
package com.lorneza.msg;

import android.content.Context;

import com.lorneza.util.MsgInfoHelper;
import com.lorneza.util.TimeHelper;
import com.syrotix.R;

public class MsgInfo {

	public static final int MSG_TYPE_VM	= 0;
	public static final int MSG_TYPE_PIC = 1;
	public static final int MSG_TYPE_TEXT = 2;
	
	public static final int CHAT_DIR_IN	= 1;
	public static final int CHAT_DIR_OUT = 2;
	
	public static final int STATUS_NEW = 1;
	public static final int STATUS_UNREAD = 2;
	public static final int STATUS_READ = 3;
	
	public int type;
	public int uid;
	public int otherUid;
	public int dir;
	public int status;
	public int size;
	public int fileStatus;
	public int duration;
	public int read;
	
	public long otherGid;
	
	public long vid;
	public long sstamp;
	public long lstamp;
	
	public String uuid;
	public String file;
	public String tx;	
	
	public MsgInfo(){
		type = MSG_TYPE_VM;
		uid = 0;
		otherUid = 0;
		dir = CHAT_DIR_IN;
		status = 0;
		size = 0;
		fileStatus = 0;
		duration = 0;
		read = CHAT_DIR_IN;
		
		otherGid = 0;
		
		vid = 0;
		sstamp = 0;
		lstamp = 0;
		
		uuid = "";
		file = "";
		tx = "";
	}
	
	/**
	 * Returns the formatted duration for a finished call, the missed-call string for a missed
	 * call, and "" for any other status or type.
	 */
	public String getCallTitle(Context context){
		String ret = "";
		switch(type){
			case MsgInfoHelper.MSG_TYPE_CALL:
			{
				if(status == MsgInfoHelper.CHAT_STATUS_DONE){
					ret = TimeHelper.formatDuration(context, duration);
					// This break leaves the switch, so a finished call never reaches the
					// missed-call check.
					break;
				}
				if(status == MsgInfoHelper.CHAT_STATUS_MISSED)
					ret = context.getResources().getString(R.string.str_call_missed);
				break;
			}
			default:
				break;
		}
		return ret;
	}
}
