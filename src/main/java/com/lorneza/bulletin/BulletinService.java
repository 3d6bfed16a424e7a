/*
 * Keeps one shared instance that picks a bulletin storage root and creates its img, file and tmp
 * subfolders when built. The root is on external storage when that is mounted and in the app's
 * private files dir otherwise. The path getters join those folder strings with names. removeAll
 * wipes the bulletin table and the img and file folders but keeps the latest bulletin id in
 * settings. Voice recording and playback go through CallService to one temp file per user uid, and
 * PlayListener deletes that file once playback finishes.
 */
package com.lorneza.bulletin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.audio.AudioSDK;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;

import java.io.File;

public class BulletinService {
	/**
	 * volatile is needed for the double-checked locking below, so a thread that sees a non-null
	 * value also sees a fully built object.
	 */
	private static volatile BulletinService sInstance = null;
	public static BulletinService getInstance()
	{
		if(sInstance==null){
			synchronized (BulletinService.class){
				if(sInstance==null){
					sInstance = new BulletinService();
				}
			}
		}
		
		return sInstance;
	}
	
	public static void releaseInstance()
	{
		if(sInstance!=null){
			synchronized(BulletinService.class){
				if(sInstance!=null){
					// After this the next getInstance builds a new object, which picks the root
					// again and recreates any missing folders.
					sInstance.release();
					sInstance = null;
				}
			}
		}
	}
	
	private String mFolder = null;
	private String mImgFolder = null;
	private String mFileFolder = null;
	private String mTmpFolder = null;
	
	public BulletinService() {
		createFolder();
	}
	
	private void createFolder()
	{		
		// The root path ends in "/", so each subfolder and each path below is made by plain string
		// concatenation.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {      	   
	    	String path = Environment.getExternalStorageDirectory().toString();
	    	mFolder = path + "/topcall/bulletin/";		
	    } else {
	    	mFolder = TopcallApplication.context().getFilesDir() +"/bulletin/";
	    }		

		File file = new File(mFolder);
		if(!file.exists()){
			file.mkdirs();
		}
		
		// On a new object these fields are still null, so each of the three subfolders is set and
		// created here.
		if(mImgFolder==null){
			mImgFolder = mFolder + "img/";
			file = new File(mImgFolder);
			if(!file.exists()){
				file.mkdirs();
			}			
		}
		
		if(mFileFolder==null){
			mFileFolder = mFolder + "file/";
			file = new File(mFileFolder);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		
		if(mTmpFolder==null){
			mTmpFolder = mFolder + "tmp/";
			file = new File(mTmpFolder);
			if(!file.exists()){
				file.mkdirs();
			}
		}
	}
	
	synchronized public void release()
	{
		mFolder = null;
		mImgFolder = null;
		mFileFolder = null;
	}
	
	synchronized public String getImgFolder()
	{
		return mImgFolder;
	}
	
	synchronized public String getFileFolder()
	{
		return mFileFolder;
	}
	
	/**
	 * Example: getImgPath("a.jpg") gives the root followed by "img/a.jpg".
	 */
	synchronized public String getImgPath(String imgName)
	{
		return mImgFolder + imgName;
	}
	
	synchronized public String getFilePath(String file)
	{
		return mFileFolder + file;
	}
	
	/**
	 * Takes a full path, not a bare name. It returns null when the file is missing or when
	 * BitmapFactory cannot decode it.
	 */
	synchronized public Bitmap getImage(String filename)
	{
		Bitmap bmp = null;

		File file = new File(filename);
		if(file.exists()){
			bmp = BitmapFactory.decodeFile(filename);
		}

		return bmp;
	}
	
	synchronized public void removeAll()
	{
		try{	
			// The id is read before the table is cleared so it is not lost; it is copied to
			// settings only when it is above 0.
			int lastId = DBService.getInstance().getBulletinTable().getLatestBulletinId();
			DBService.getInstance().getBulletinTable().clearBulletins();
			
			File[] fileList = (new File(mImgFolder)).listFiles();			
			// listFiles returns null when the folder is missing or unreadable, so an empty array
			// is used in its place.
			for (File file : fileList != null ? fileList : new File[0])
		    {
		    	if(file.exists())
		    	{
		    		file.delete();
		    	}
		    }


    		// file
    		fileList = (new File(mFileFolder)).listFiles();
			for (File file : fileList != null ? fileList : new File[0])
	    	{
	    		if(file.exists())
	    		{
	    			file.delete();
	    		}
	    	}

			// set latest bulletin id
    		if(lastId>0){
    			TopcallSettings.getInstance().setLatestBulletinId(lastId);
    		}
		}catch(Exception ex){
			// Any exception skips the remaining steps, including saving the id, and is only
			// logged.
			ProtoLog.log("BulletinService.removeAll, exception ex="+ ex.getMessage());
		}
	}
	
	synchronized public void startRecord()
	{
		try{
			// The name is tmp-<uid>.tpa. playRecord and onFinished rebuild it the same way, so all
			// three must stay in step.
			String file = mTmpFolder + "tmp-"+ProtoMyInfo.getInstance().getUid()+".tpa";
			CallService.getInstance().startRecordFile(file);
			ProtoLog.log("BulletinService.startRecord, file="+ file);
		}catch(Exception ex){
			ProtoLog.log("BulletinService.startRecord, exception ex="+ ex.getMessage());			
		}
	}
	
	synchronized public void stopRecord() 
	{
		try{
			CallService.getInstance().stopRecordFile();
			ProtoLog.log("BulletinService.stopRecord");			
		}catch(Exception ex){
			ProtoLog.log("BulletinService.stopRecord, exception ex="+ ex.getMessage());			
		}
	}
	
	synchronized public void playRecord()
	{
		try{
			String file = mTmpFolder + "tmp-"+ProtoMyInfo.getInstance().getUid()+".tpa";
			// The empty second argument is the voice-transform string, so playback is not altered.
			CallService.getInstance().startPlayFile(file,"", new PlayListener());
			ProtoLog.log("BulletinService.playRecord, file="+ file);
		}catch(Exception ex){
			ProtoLog.log("BulletinService.playRecord, exception ex="+ ex.getMessage());
		}
	}
	
	public class PlayListener implements AudioSDK.IPlayFileListener
	{

		@Override
		public void onStarted(String filename) {
			ProtoLog.log("BulletinService.onStarted");					
		}

		@Override
		public void onProgress(int played_bytes) {
			
		}

		@Override
		public void onFinished(String filename) {
			ProtoLog.log("BulletinService.onFinished, filename="+ filename);	
			// The recording is deleted after one complete playback, so each recording can be
			// played once.
			String file = mTmpFolder + "tmp-"+ProtoMyInfo.getInstance().getUid()+".tpa";
			File f = new File(file);
			if(f.exists()){
				f.delete();
			}
		}

		@Override
		public void onError(int errCode) {
			ProtoLog.log("BulletinService.onError, errCode="+ errCode);
			switch (errCode) {
			default:{
				break;
			}
			}
		}
		
	}
}
