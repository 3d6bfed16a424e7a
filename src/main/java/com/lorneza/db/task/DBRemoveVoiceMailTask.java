/*
 * Deletes one voice mail by file name, from the single-user or group table as the group flag
 * chooses. It then posts the buddy-log or group-log refresh to the foreground activity when there
 * is one.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.ui.task.UIUpdateBuddyLogTask;
import com.lorneza.ui.task.UIUpdateGroupLogTask;

public class DBRemoveVoiceMailTask implements Runnable{

	private String mFilename = "";
	private boolean mIsGroup = false;
	
	public DBRemoveVoiceMailTask(String file){
		mFilename = file;
	}
	
	public DBRemoveVoiceMailTask(String file, boolean isGroup){
		mFilename = file;
		mIsGroup = isGroup;
	}
	
	@Override
	public void run() {
		//移除表
		if(mFilename == null || mFilename.isEmpty()){
			// A null or empty name ends here, so no row is touched and no refresh is posted.
			return;
		}
		if(!mIsGroup){
			DBService.getInstance().getVMailTable().removeVoiceMail(mFilename);
			UIUpdateBuddyLogTask task = new UIUpdateBuddyLogTask();
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				activity.runOnUiThread(task);
			}
		}else{
			DBService.getInstance().getGVMailTable().removeGVoiceMail(mFilename);
			UIUpdateGroupLogTask task = new UIUpdateGroupLogTask();
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				activity.runOnUiThread(task);
			}
		}
	}
}
