/*
 * Deletes one voice mail by its uuid, from the single-user table or, when flagged as group, from
 * the group table. It then posts the matching buddy-log or group-log refresh to the foreground
 * activity if there is one.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.ui.task.UIUpdateBuddyLogTask;
import com.lorneza.ui.task.UIUpdateGroupLogTask;

public class DBRemoveIMTextTask implements Runnable{

	private String mUuid = "";
	/**
	 * Defaults to the single-user table; only the two-argument constructor can switch to the group
	 * table.
	 */
	private boolean mIsGroup = false;
	
	public DBRemoveIMTextTask(String uuid){
		mUuid = uuid;
	}
	
	public DBRemoveIMTextTask(String uuid, boolean isGroup){
		mUuid = uuid;
		mIsGroup = isGroup;
	}
	
	@Override
	public void run() {
		if(mUuid == null || mUuid.isEmpty()){//服务器uuid为空，则删除无意义
			return;
		}
		if(!mIsGroup){
			DBService.getInstance().getVMailTable().removeVoiceMailByUuid(mUuid);
			UIUpdateBuddyLogTask task = new UIUpdateBuddyLogTask();
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				activity.runOnUiThread(task);
			}
		}else{
			DBService.getInstance().getGVMailTable().removeGVoiceMailByUuid(mUuid);
			UIUpdateGroupLogTask task = new UIUpdateGroupLogTask();
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				activity.runOnUiThread(task);
			}
		}
	}
}
