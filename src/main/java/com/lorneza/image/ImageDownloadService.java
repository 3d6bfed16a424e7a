/*
 * Schedules image downloads on the ProtoLPWorker queue and drops repeats, with
 * LoginService.downloadImage doing each actual download. Two maps keyed by file name record when a
 * download was last scheduled, and any request for the same name within 600000 ms (ten minutes) is
 * skipped. The single small-image method and both batch methods share mSmallImgStamps and pass
 * type 1, while downloadImage keeps its own stamps and passes type 2. The batch methods split
 * their lists into groups of ten and post each group 10000 later than the one before. A stamp is
 * written when the download is posted, not when it finishes.
 */
package com.lorneza.image;

import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDownloadService {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ImageDownloadService sInstance = null;

    /**
     * File name to the System.currentTimeMillis value at which a small (type 1) download was last
     * posted.
     */
    private Map<String,Long> mSmallImgStamps;
    /**
     * Same kind of stamps as mSmallImgStamps, but only for downloadImage, so a small and a full
     * download of one file name do not block each other.
     */
    private Map<String,Long> mImgStamps;
    
    public ConcurrentHashMap<Integer,String> mExitOldPortraitMap;
    
    public static ImageDownloadService getInstance(){
        if( sInstance != null ){
            return sInstance;
        }else{
            sInstance = new ImageDownloadService();
            ProtoLog.log("ImageDownloadService.getInstance, instance created.");
            return sInstance;
        }
    }
    
    /**
     * Public, so an instance built here has its own empty stamp maps apart from the shared
     * getInstance one.
     */
    public ImageDownloadService(){
        mSmallImgStamps = new HashMap<String,Long>();
        mImgStamps = new HashMap<String,Long>();
        
        mExitOldPortraitMap = new ConcurrentHashMap<Integer, String>();
    }
    
    /**
     * Posts one small download unless the same file name was posted in the last ten minutes. For
     * example, with a stamp of 1000, a call at 500000 gives a gap of 499000 and returns, while a
     * call at 601000 gives exactly 600000, which is not less, and goes ahead.
     */
    public void downloadSmallImage(final int uid, final long gid, final String fileName){
    
        long now = System.currentTimeMillis();
        // A negative stamp never blocks a request.
        if( mSmallImgStamps.get( fileName ) != null &&
            mSmallImgStamps.get( fileName) >= 0 &&
            now - mSmallImgStamps.get( fileName) < 600000L ){
            return;
        }
    
        // The stamp is written before the download runs, so if it fails, calls for this file name
        // are still dropped until ten minutes pass.
        mSmallImgStamps.put( fileName, now );
            
        ProtoLPWorker.getInstance().post( new Runnable(){
    
            @Override
            public void run() {
                LoginService.getInstance().downloadImage(uid, gid, fileName, 1, false);
            }
        });
    }
    
    /**
     * Holds parallel lists of user ids and file names, and on run downloads them one after another
     * with gid 0 and one shared save flag.
     */
    private class DLImgsTask implements Runnable{
        
        private ArrayList<Integer> mUids;
        private ArrayList<String>  mFileNames;
        
        private boolean mSavePortrit;

        public DLImgsTask(){
            mUids = new ArrayList<Integer>();
            mFileNames = new ArrayList<String>();
            mSavePortrit=false;
        }

        public void addUid( int uid,String fileName ){
            mUids.add( uid );
            mFileNames.add( fileName );
        }
        
        public void setSavePortrit(boolean save){
            mSavePortrit = save;
        }

        @Override
        public void run() {
            for( int i=0; i< mUids.size(); i++ ){
                String fileName = mFileNames.get( i );
                LoginService.getInstance().downloadImage(mUids.get(i), 0L, fileName, 1,mSavePortrit);
            }
        }
    }
    
    /**
     * mUids and mFileNames are read by the same index, so mFileNames needs at least as many
     * entries as mUids. For 23 ids, n=2 and remain=3, so full groups are posted with delay 0 and
     * 10000 and the last three with delay 20000.
     */
    public void downloadSmallImages(ArrayList<Integer> mUids,ArrayList<String> mFileNames,boolean savePortrait){
        
        // separate into 10*n, each batch posted 10 seconds after the previous one
        long now = System.currentTimeMillis();
        int n = mUids.size()/10;
        int remain = mUids.size()%10;
        DLImgsTask task = null;
        // A stamped file name is skipped but still uses its slot in the group of ten, so a posted
        // task may hold fewer than ten downloads, or none.
        for( int i=0; i<n; i++ ){
            
            task = new DLImgsTask();
            for( int j=0; j<10; j++ ){
                final int uid = mUids.get( i*10+j );
                final String fileName = mFileNames.get( i*10+j );
                // If one file name appears twice in a call, the first copy stamps it and the
                // second is skipped.
                if( mSmallImgStamps.get( fileName ) != null && 
                    mSmallImgStamps.get( fileName) >= 0 &&
                    now - mSmallImgStamps.get( fileName) < 600000L ){
                    continue;
                }
            
                mSmallImgStamps.put( fileName, now );
                task.addUid( uid , fileName);
            }
            task.setSavePortrit(savePortrait);
            ProtoLPWorker.getInstance().post( task, i*1000*10 );
        }
        
        // This remainder task is posted even when remain is 0, so for exactly 20 ids an empty task
        // runs at delay 20000.
        task = new DLImgsTask();
        for( int i=0; i<remain; i++ ){
            final int uid = mUids.get( n*10+i );
            final String fileName = mFileNames.get( n*10+i );
            if( mSmallImgStamps.get( fileName ) != null && 
                mSmallImgStamps.get( fileName) >= 0 &&
                now - mSmallImgStamps.get( fileName) < 600000L ){
                continue;
            }
        
            mSmallImgStamps.put( fileName, now );
            task.addUid( uid , fileName);
        }
        task.setSavePortrit(savePortrait);
        ProtoLPWorker.getInstance().post( task, n*1000*10 );
    }
    
    /**
     * Like DLImgsTask, but keyed by group id, and it passes 0 as the user id.
     */
    private class DLGImgsTask implements Runnable{
        
        private ArrayList<Long> mGids;
        private ArrayList<String>  mFileNames;
        private boolean mSavePortrait;
        
        public DLGImgsTask(){
            mGids = new ArrayList<Long>();
            mFileNames = new ArrayList<String>();
            mSavePortrait=false;
        }

        public void addGid( long gid,String fileName ){
            mGids.add( gid );
            mFileNames.add( fileName );
        }
        
        public void setSavePortrit(boolean save){
            mSavePortrait = save;
        }

        @Override
        public void run() {
            for( int i=0; i<mGids.size(); i++ ){
                String fileName = mFileNames.get( i );
                LoginService.getInstance().downloadImage(0, mGids.get(i), fileName, 1, mSavePortrait);
            }
        }
    }

    /**
     * Same grouping and stamp rules as downloadSmallImages, with group ids instead of user ids.
     * Both use mSmallImgStamps, so a file name posted by one method blocks it in the other for ten
     * minutes.
     */
    public void downloadGSmallImages(ArrayList<Long> mGids,ArrayList<String> mFileNames,boolean savePortrait ){
        
        // separate into 10*n, each batch posted 10 seconds after the previous one
        int n = mGids.size()/10;
        int remain = mGids.size()%10;
        long now = System.currentTimeMillis();
        DLGImgsTask task = null;
        for( int i=0; i<n; i++ ){
            
            task = new DLGImgsTask();
            for( int j=0; j<10; j++ ){
                final long uid = mGids.get( i*10+j );
                final String fileName = mFileNames.get( i*10+j );
                if( mSmallImgStamps.get( fileName ) != null && 
                    mSmallImgStamps.get( fileName) >= 0 &&
                    now - mSmallImgStamps.get( fileName) < 600000L ){
                    continue;
                }
            
                mSmallImgStamps.put( fileName, now );
                task.addGid( uid , fileName);
            }
            task.setSavePortrit(savePortrait);
            ProtoLPWorker.getInstance().post( task, i*1000*10 );
        }
        
        task = new DLGImgsTask();
        for( int i=0; i<remain; i++ ){
            final long uid = mGids.get( n*10+i );
            final String fileName = mFileNames.get( n*10+i );
            if( mSmallImgStamps.get( fileName ) != null && 
                mSmallImgStamps.get( fileName) >= 0 &&
                now - mSmallImgStamps.get( fileName) < 600000L ){
                continue;
            }
        
            mSmallImgStamps.put( fileName, now );
            task.addGid( uid , fileName);
        }
        task.setSavePortrit(savePortrait);
        ProtoLPWorker.getInstance().post( task, n*1000*10 );
    }

    /**
     * Posts a full-size (type 2) download after the given delay, with the same ten-minute skip as
     * the small-image methods but its own mImgStamps map.
     */
    public void downloadImage(final int uid, final long gid, final String fileName, int delay ){
        
        long now = System.currentTimeMillis();
        if( mImgStamps.get( fileName ) != null &&
            mImgStamps.get( fileName) >= 0 &&
            now - mImgStamps.get( fileName ) < 600000L ){
            return;
        }
    
        mImgStamps.put( fileName, now );
        
        ProtoLPWorker.getInstance().post( new Runnable(){
            
            @Override
            public void run() {
                LoginService.getInstance().downloadImage(uid, gid, fileName, 2,false);
            }
        }, delay);
    }
}
