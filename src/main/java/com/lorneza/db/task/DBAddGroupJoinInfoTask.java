/*
 * Saves a group join request to the join table when run; a null request or one with uid 0 is
 * dropped without writing.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoLog;

public class DBAddGroupJoinInfoTask implements Runnable{
	private ProtoGrpReqInfo mInfo = null;
	
	public DBAddGroupJoinInfoTask(ProtoGrpReqInfo info){
		mInfo = info;
	}

	@Override
    public void run() {
		if(mInfo == null || mInfo.uid == 0){
			return;
		}
		
		ProtoLog.log("DBAddGroupJoinInfoTask.run, uid=" + mInfo.uid + ", gid=" + mInfo.gid);
		
		DBService.getInstance().getJoinGroupTable().addGroupJoinInfo(mInfo);
    }
}
