/*
 * Stores photo records in the image table and asks the photo wall to refresh on the active
 * activity's main thread. The buddy list and call log are flagged dirty on every run, even when
 * there is nothing to store. The refresh is posted even when the list is null or empty.
 */
package com.lorneza.db.task;

import android.app.Activity;

import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIPhotoWallQueryTask;

import java.util.ArrayList;

public class DBAddImageTask implements Runnable {
	
	private ArrayList<ProtoImageInfo> mInfos = null;
	
	public DBAddImageTask(ProtoImageInfo info) {
		mInfos = new ArrayList<ProtoImageInfo>();
		mInfos.add(info);
	}
	
	/**
	 * Keeps the caller's list itself. A null list is allowed and is replaced by a new one on the
	 * first addImage call.
	 */
	public DBAddImageTask(ArrayList<ProtoImageInfo> infos) {
		mInfos = infos;
	}
	
	public void addImage(ProtoImageInfo info)
	{
		if (mInfos == null)
		{
			mInfos = new ArrayList<ProtoImageInfo>();
		}
		
		mInfos.add(info);
	} 
	
	@Override
	public void run() {
	
		DBService.getInstance().setBuddyListDirty(true);
        DBService.getInstance().setCallLogDirty(true);
    	
		if(mInfos == null)
		{
			ProtoLog.log("DBAddImageTask.run, info=null");
		}
		
		ProtoLog.log("DBAddImageTask.run");

		if (mInfos != null && !mInfos.isEmpty())
		{
		    DBService.getInstance().getImageTable().addImages(mInfos);
		}
		
		
		Activity activity = UIService.getInstance().getActiveActivity();
		if(activity != null)
		{
			UIPhotoWallQueryTask uitask = new UIPhotoWallQueryTask();
			activity.runOnUiThread(uitask);            
		}

	}
		
}
