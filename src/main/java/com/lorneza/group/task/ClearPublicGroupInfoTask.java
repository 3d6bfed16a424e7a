/*
 * Purges stale public groups from the local group table and queues cleanup for them. Each matching
 * group is removed at once, and its gid is added to one shared DBRemoveImageTask. That task goes
 * to DBService.postLp once, after the scan, even when no gid was added.
 */
package com.lorneza.group.task;

import com.lorneza.db.DBService;
import com.lorneza.db.task.DBRemoveImageTask;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class ClearPublicGroupInfoTask implements Runnable {
	/**
	 * Fourteen days in milliseconds, 1,209,600,000, which still fits below the int limit of
	 * 2,147,483,647.
	 */
	private static final int CLEAR_TIME = 14 * 24 * 3600 * 1000;
	
	public void run() {
		ProtoLog.log("ClearPublicGroupInfoTask.run");
		long now = System.currentTimeMillis();
		ArrayList<ProtoGInfo> ginfos = DBService.getInstance().getGroupTable().getGroups();
		
		DBRemoveImageTask task = new DBRemoveImageTask();
		
		for (int i = 0; i < ginfos.size(); i++) {
			ProtoGInfo ginfo = ginfos.get(i);
			
			// drop public groups (relation 1 or 4, type 1) that have been inactive longer than CLEAR_TIME
			if ((ginfo.relation == ProtoGInfo.RELATION_NOT_IN_GROUP 
					|| ginfo.relation == ProtoGInfo.RELATION_KICKED)
					&& ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC 
					&& (now - ginfo.activeStamp) > CLEAR_TIME) {
				DBService.getInstance().getGroupTable().removeGroup(ginfo.gid);
				
				task.addGid(ginfo.gid);
			}
		}
		
		DBService.getInstance().postLp(task);
	}

}
