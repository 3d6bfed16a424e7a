/*
 * Removes one-to-one messages either one at a time by key and message type, or all at once for one
 * user id. It deletes from the message table before notifying the in-memory message log.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoLog;

public class DBRemoveMsgTask implements Runnable {
	public static final int TYPE_REMOVE_ONE = 1;
	public static final int TYPE_REMOVE_UID = 2;
	public static final int TYPE_REMOVE_ALL = 3;

	private int mType = 0;
	private int mMsgType = 0;
	private int mUid = 0;
	private String mKey = "";

	public DBRemoveMsgTask(int uid, int msgType, int type, String key) {
		mType = type;
		mMsgType = msgType;

		// A zero uid or null key keeps the defaults, so the mKey passed on is never null.
		if (uid != 0) {
			mUid = uid;
		}

		if (key != null) {
			mKey = key;
		}
	}

	@Override
	public void run() {
		// Type zero, the default, skips both logging and removal.
		if (mType != 0) {
			ProtoLog.log("DBRemoveMsgTask.run, type=" + mType + ", msgType=" + mMsgType + ", mUid=" + mUid + ", key=" + mKey);
			switch (mType) {
			case TYPE_REMOVE_ONE:
				DBService.getInstance().getMsgTable().removeMsg(mKey, mMsgType);
				MsgLogService.getInstance().onMsgRemove(mUid, mMsgType, mKey);
				break;
			case TYPE_REMOVE_UID:
				DBService.getInstance().getMsgTable().removeMsgByUid(mUid);
				MsgLogService.getInstance().onMsgRemove(mUid);
				break;
			default:
				break;
			}

		}
	}

}
