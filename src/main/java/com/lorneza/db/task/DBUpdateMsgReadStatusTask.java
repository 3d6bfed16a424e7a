/*
 * Marks messages for one uid as read in the message table; unlike the voice-mail tasks, it posts
 * no UI refresh.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;

public class DBUpdateMsgReadStatusTask implements Runnable
{
	private int mUid = 0;

	public DBUpdateMsgReadStatusTask(int uid)
	{
		mUid = uid;
	}

	@Override
	public void run()
	{
		ProtoLog.log("DBUpdateMsgReadStatusTask.run, uid=" + mUid);
		DBService.getInstance().getMsgTable().updateMsgReadStatus(mUid);
	}
}
