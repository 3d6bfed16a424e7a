/*
 * Refreshes the stored nickname in the buddy-new record of each given user. Users with no such
 * record are skipped, and a null or empty list does nothing.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;

public class DBBatchUpdateBuddyNewTask implements Runnable {
	
	private ArrayList<ProtoUInfo> mUInfos = null;
	
	public DBBatchUpdateBuddyNewTask(ProtoUInfo uinfo) {
		mUInfos = new ArrayList<ProtoUInfo>();
		mUInfos.add(uinfo);
	}
	
	public DBBatchUpdateBuddyNewTask(ArrayList<ProtoUInfo> uinfos) {
		// Keeps the caller's list itself, not a copy, so it must not change while the task runs.
		mUInfos = uinfos;
	}

	@Override
	public void run() {
		if (mUInfos == null || mUInfos.size() == 0) {
			return;
		}
		
		for(ProtoUInfo uinfo : mUInfos) {
			//首先获取这条记录
			ProtoInviteInfo info = DBService.getInstance().getBuddyNewTable().getBuddyNew(uinfo.uid);
			if (info != null) {
				info.nick = uinfo.nick;
				DBService.getInstance().getBuddyNewTable().addBuddyNew(info);
			}
		}
	}
	
}
