/*
 * Deletes image records by owner ids and by file names. The file-name path also posts tasks that
 * remove the image files and re-query the photo wall on the foreground activity's UI thread. Owner
 * ids and file names are gathered through the add methods before run().
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.ui.task.UIPhotoWallQueryTask;
import com.lorneza.ui.task.UIRemoveImageFileTask;

import java.util.ArrayList;

public class DBRemoveImageTask implements Runnable{
	private ArrayList<String> mFileNames = new ArrayList<String>();
	private ArrayList<Integer> mUids = new ArrayList<Integer>();
	private ArrayList<Long> mGids = new ArrayList<Long>();
	
	public DBRemoveImageTask(){
	}
	public DBRemoveImageTask(String fileName){
		mFileNames = new ArrayList<String>();
		if(fileName != null){
			mFileNames.add(fileName);
		}
	}
	
	/**
	 * The caller's list is kept as the field itself, so later addImage calls add to the caller's
	 * list.
	 */
	public DBRemoveImageTask(ArrayList<String> fileNames){
		mFileNames = fileNames;
	}
	public void addGid(long gid){
		mGids.add(gid);
	}
	public void addUid(int uid){
		mUids.add(uid);
	}
	public void addUids(ArrayList<Integer> uids){
		mUids.addAll(uids);
	}
	public void addGids(ArrayList<Long> gids){
		mGids.addAll(gids);
	}
	public void addImage(String fileName){
		mFileNames.add(fileName);
	}
	@Override
	public void run() {
		// Runs when either id list has entries. For example, one uid and no gids still calls
		// removeImages, with the empty gid list.
		if(mUids != null && !mUids.isEmpty() || mGids != null && !mGids.isEmpty()){
			DBService.getInstance().getImageTable().removeImages(mUids, mGids);
		}
		if(!mFileNames.isEmpty()){//删除数据库记录与文件
			DBService.getInstance().getImageTable().removeImages(mFileNames);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				UIRemoveImageFileTask removeFileTask = new UIRemoveImageFileTask(mFileNames);
				activity.runOnUiThread(removeFileTask);
				//刷新照片墙
				UIPhotoWallQueryTask uitask = new UIPhotoWallQueryTask();
				activity.runOnUiThread(uitask);
			}
		}
	}

}
