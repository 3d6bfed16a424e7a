/*
 * Removes a batch of one-to-one messages given as a map from message key to message type. Each row
 * is deleted from the message table and then its key is dropped from the in-memory message log; a
 * null or empty map does nothing.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoLog;

import java.util.HashMap;
import java.util.Iterator;

public class DBRemoveMsgsTask implements Runnable {
	private HashMap<String, Integer> mDels = null;

	public DBRemoveMsgsTask(HashMap<String, Integer> dels) {
		mDels = dels;
	}
	@Override
	public void run() {
		if (mDels != null && !mDels.isEmpty()) {
			ProtoLog.log("DBRemoveMsgsTask.run, size=" + mDels.size());
			Iterator<String> it = mDels.keySet().iterator();
			while(it.hasNext()) {
				String key = it.next();
				int type = mDels.get(key);
				DBService.getInstance().getMsgTable().removeMsg(key, type);
				
				MsgLogService.getInstance().onMsgRemove(key);
			}
		}
	}

}
