/*
 * Removes group messages either one at a time by key and message type, or all at once for one
 * group. It updates the database table first and then the in-memory message log, so both stay in
 * step.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoLog;

public class DBRemoveGrpMsgTask implements Runnable{
	public static final int TYPE_REMOVE_ONE = 1;
	public static final int TYPE_REMOVE_GID = 2;
	public static final int TYPE_REMOVE_ALL = 3;
	
	private int mType = 0;
	private int mMsgType = 0;
	private long mGid = 0;
	private String mKey = "";
	
	public DBRemoveGrpMsgTask(long gid, int msgType, int type, String key){
		mType = type;
		mMsgType = msgType;

		// A zero gid or null key leaves the field defaults, so mKey is never null when run() logs
		// or passes it.
		if(gid != 0){
			mGid = gid;
		}
		
		if(key != null){
			mKey = key;
		}
	}
	
	@Override
	public void run() {
		if(mType != 0){
			ProtoLog.log("DBRemoveGrpMsgTask.run, type=" + mType + ", gid=" + mGid + ", key=" + mKey);
			switch (mType) {
			case TYPE_REMOVE_ONE:
				DBService.getInstance().getGrpMsgTable().removeGrpMsg(mKey, mMsgType);
				MsgLogService.getInstance().onGrpMsgRemove(mGid, mMsgType, mKey);
				break;
			case TYPE_REMOVE_GID:
				DBService.getInstance().getGrpMsgTable().removeGrpMsgByGid(mGid);
				MsgLogService.getInstance().onGrpMsgRemove(mGid);
				break;
			default:
				break;
			}
			
		}
	}

}
