/*
 * Keeps a tree of picture folders (send, recv, big, bubble and bubble/pressed) under external
 * storage when it is mounted, or under the app's files directory otherwise, and builds the paths
 * and names of the files inside them. The singleton's constructor calls createFolder, so the
 * folder getters return real paths until release clears them. Pictures go out through LoginService
 * after a size check, and message entries are written through MsgLogService or as DBService tasks.
 * Voice-mail recording state also lives here as synchronized flags and an inner VMailRecordInfo
 * record.
 */
package com.lorneza.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBRemoveVoiceMailTask;
import com.lorneza.db.task.DBUpdateGVMStatusTask;
import com.lorneza.db.task.DBUpdateVMStatusTask;
import com.lorneza.login.LoginService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class IMPictureService {
	/**
	 * Volatile so that the double-checked locking in getInstance and releaseInstance never hands
	 * out a half-built instance.
	 */
	private static volatile IMPictureService sInstance = null;
	private String mFolder = null;
	private String mSendFolder = null;
	private String mRecvFolder = null;
	private String mBigImageFolder = null;
	private String mBubbleFolder = null;
	private String mBubblePressedFolder = null;
	public static final int MESSAGE_SAVE_LIMIT = 100;
	/**
	 * Fifteen days in milliseconds (15*24*3600*1000 = 1296000000). A jpg whose name stamp is older
	 * than this is pruned first in removeOldPicture.
	 */
	public static final long MESSAGE_SAVE_TIME = 15*24*3600*1000L;
	/**
	 * 3 MiB, or 3145728 bytes. Pictures larger than this are refused by sendIMPicture and
	 * sendIMGroupPic.
	 */
	public static final int MAX_FILE_SIZE = 3*1024*1024;
	private int mRecordStatus = STATUS_RECORD_END;
	private long mRecordStamp = 0;
	private boolean mRecordingInCall = false;//是否有正在进行的通话录音
	private int mRecordingUid = 0;
	private boolean mBtnVMailClicked = false;
	private VMailRecordInfo mVMInfo = new VMailRecordInfo();
	public static final int STATUS_RECORD_END = 0;
	public static final int STATUS_RECORDING = 1;

	public static final int STATUS_RESEND_VOICEMAIL = 1;
	public static final int STATUS_SEND_VOICEMAIL = 0;
	public static final int STATUS_SEND_VOICEMAIL_PROTO = 2;
	/**
	 * Five minutes in milliseconds (300000). After this long from mRecordStamp, isRecording
	 * reports false even if the status was never reset.
	 */
	public static final int RECORD_TIME_LIMIT = 5*60*1000;
	public static final int FOLDER_TYPE_SEND = 100;
	public static final int FOLDER_TYPE_RECV = 101;
	public static final int FOLDER_TYPE_BIG = 102;
	public static final int FOLDER_TYPE_BUBBLE = 103;
	public static final int FOLDER_TYPE_BUBBLE_PRESSED = 104;
	
	/**
	 * The outer null check skips the lock once the instance exists. The inner check stops two
	 * threads that both saw null from building two instances.
	 */
	public static IMPictureService getInstance(){
    	if(sInstance == null){
    		synchronized(IMPictureService.class){
        		if(sInstance == null) {
        			sInstance = new IMPictureService();
        		}
    		}
    	}
    	return sInstance;
    }
    /**
     * Calls release before dropping the reference, so a later getInstance builds a new instance
     * and runs createFolder again.
     */
    public static void releaseInstance() {
    	if(sInstance != null){
    		synchronized(IMPictureService.class){
	        	if(sInstance != null){
	        		sInstance.release();
	        		sInstance = null;
	        	}
    		}
    	}
    }
    
    public IMPictureService(){
    	createFolder();
    }
    public synchronized void setIsRecording(boolean val){
    	mRecordingInCall = val;
    }
    public synchronized boolean getIsRecording(){
    	return mRecordingInCall;
    }
    public synchronized void setRecordingUid(int peer){
    	mRecordingUid = peer;
    }
    public synchronized int getRecordingUid(){
    	return mRecordingUid;
    }
    public synchronized void setBtnVMailClicked(boolean val){
    	mBtnVMailClicked = val;
    }
    public synchronized boolean getBtnVMailClicked(){
    	return mBtnVMailClicked;
    }
    /**
     * Each subfolder path is set and created only while its field is still null. The bubble
     * pressed folder hangs off mBubbleFolder, so it has to come after it. The result of mkdirs is
     * not checked, so a folder that could not be made surfaces only later, when a file in it is
     * written or listed.
     */
    public void createFolder() {    	
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //如果SD卡存在则创建缓存文件夹
        	String extStoryDir = Environment.getExternalStorageDirectory().toString();
        	mFolder = extStoryDir + "/topcall/.imPicture/";
        		
        } else {
        	mFolder = TopcallApplication.context().getFilesDir() + "/.imPicture/";
        }
        File file = new File(mFolder);
        if (!file.exists()) {
        	file.mkdirs();
        }
        if(mSendFolder == null){
        	this.mSendFolder = mFolder+"send/";
        	file = new File(mSendFolder);
        	if(!file.exists()){
        		file.mkdirs();
        	}
        }
        if(mRecvFolder == null){
        	this.mRecvFolder = mFolder+"recv/";
        	file = new File(mRecvFolder);
        	if(!file.exists()){
        		file.mkdirs();
        	}
        }
        if(mBigImageFolder == null){
        	this.mBigImageFolder = mFolder+"big/";
        	file = new File(mBigImageFolder);
        	if(!file.exists()){
        		file.mkdirs();
        	}
        }
        if(mBubbleFolder == null){
        	this.mBubbleFolder = mFolder+"bubble/";
        	file = new File(mBubbleFolder);
        	if(!file.exists()){
        		file.mkdirs();
        	}
        }
        if(mBubblePressedFolder == null){
        	this.mBubblePressedFolder = mBubbleFolder+"pressed/";
        	file = new File(mBubblePressedFolder);
        	if(!file.exists()){
        		file.mkdirs();
        	}
        }
	}
    public synchronized void release(){
    	ProtoLog.log("IMPictureService.release.");
    	mFolder  = null;
    	mRecvFolder = null;
    	mSendFolder = null;
    	mBubbleFolder = null;
    	mBubblePressedFolder = null;
    }
    public synchronized VMailRecordInfo getVMInfo(){
    	return mVMInfo;
    }
    /**
     * Reports recording only while the status is not STATUS_RECORD_END and the stamp is either
     * unset (0) or less than RECORD_TIME_LIMIT old. For example, a stamp 300000 ms or more in the
     * past gives false.
     */
    public synchronized boolean isRecording(){
    	long now = System.currentTimeMillis();
    	boolean ret = false;
    	if(STATUS_RECORD_END == mRecordStatus){
    		ret = false;
    	}else if(mRecordStamp != 0 && now - mRecordStamp >= RECORD_TIME_LIMIT){
    		ret = false;
    	}else{
    		ret = true;
    	}
    	return ret;
    }
    public synchronized void setStatus(int status){
    	mRecordStatus = status;
    }
    public synchronized void setStamp(long stamp){
    	mRecordStamp = stamp;
    }
    public synchronized String getSendFolder(){
    	return mSendFolder;
    }
    public synchronized String getRecvFolder(){
    	return mRecvFolder;
    }
    public synchronized String getBigImgFolder(){
    	return mBigImageFolder;
    }
    /**
     * Only the five FOLDER_TYPE constants select a folder. Nothing is pruned until the folder
     * holds at least MESSAGE_SAVE_LIMIT entries.
     */
    public synchronized void removeOldPicture(int folderType){
    	String folder = null;
    	switch (folderType) {
			case FOLDER_TYPE_SEND:{
				folder = mSendFolder;
				break;
			}
			case FOLDER_TYPE_RECV:{
				folder = mRecvFolder;
				break;
			}
			case FOLDER_TYPE_BIG:{
				folder = mBigImageFolder;
				break;
			}
			case FOLDER_TYPE_BUBBLE:{
				folder = mBubbleFolder;
				break;
			}
			case FOLDER_TYPE_BUBBLE_PRESSED:{
				folder = mBubblePressedFolder;
				break;
			}
			default:
				break;
		}
    	long now = Calendar.getInstance().getTimeInMillis();
    	File folderFile = new File(folder);
    	File[] files = folderFile.listFiles();
    	// Directories count toward files.length here, but only plain files count toward fileCnt
    	// below.
    	if(files == null || files.length < MESSAGE_SAVE_LIMIT){
    		return;
    	}
    	
    	ArrayList<File> list = new ArrayList<File>();
    	ArrayList<File> sortList = new ArrayList<File>();
    	int fileCnt = 0;
    	// Every plain file raises fileCnt, but only .jpg files are candidates. Those older than
    	// MESSAGE_SAVE_TIME go to list and the rest go to sortList, so other files count toward
    	// the limit without ever being deleted.
    	for(File f : files){
    		if(f.isFile()){
				String filename = f.getName();
				String postfix = filename.substring(filename.lastIndexOf(".") + 1);
				if(postfix.equals("jpg")){
					long stamp = getStampFromVMFile(filename);
					// The stamp < now test keeps names stamped in the future, or parsed as 0 after
					// an error, out of the expired set. A stamp of 0 is never below now minus 15
					// days... rather, it is below now, so such names do land in list.
					if(stamp < now && now - stamp > MESSAGE_SAVE_TIME){
						list.add(f);
					}else{
						sortList.add(f);
					}
				}
				fileCnt ++;
			}
    	}
    	try {
        	// Expired files are deleted until the total drops just under the limit. For example,
        	// with 120 files and 30 expired jpgs, 21 are deleted and 99 remain, and the other 9
        	// expired files stay.
        	if(fileCnt >= MESSAGE_SAVE_LIMIT){
                Iterator<File> iter = list.iterator();
                int count = 0;
                while (iter.hasNext()) {
                        File f = iter.next();
                        if(f.exists()){
                        	ProtoLog.log("IMPictureService.removeOldPicture, filename="+f.getName());
                        	f.delete();
                        	count ++;
                        }                        
                        if (fileCnt - count < MESSAGE_SAVE_LIMIT) {
                        	break;
                        }
                }
                // The count is carried into the second pass, so that pass only removes what is
                // still over the limit.
                fileCnt -= count;
        	}
        	// The check uses the size of sortList, not the remaining total. So unexpired files are
        	// trimmed only when they alone reach the limit, deleting the oldest stamps first until
        	// fileCnt - count < MESSAGE_SAVE_LIMIT.
        	if(sortList.size() >= MESSAGE_SAVE_LIMIT){
        		//未过期的文件个数超过上限，按时间先后删除较早的文件
        		Collections.sort(sortList, new FileComparator());
        		int count = 0;
            	Iterator<File> iter = sortList.iterator();
                while (iter.hasNext()) {
                        File f = iter.next();
                        if(f.exists()){
                        	ProtoLog.log("IMPictureService.removeOldPicture, filename="+f.getName()+", time="+getStampFromVMFile(f.getName()));
                        	f.delete();
                        	count ++;
                        }                        
                        if (fileCnt - count < MESSAGE_SAVE_LIMIT) {
                        	break;
                        }
                }
        	}
		} catch (Exception e) {
			ProtoLog.error("IMPictureService.removeOldPicture, ex="+e.getMessage());
		}
    }
    
    
    /**
     * Orders files by ascending name stamp, so the oldest come first. Names whose stamp cannot be
     * parsed get 0 and sort to the front.
     */
    public class FileComparator implements Comparator<File>{
    	@Override
    	public int compare(File f1, File f2) {
    		return getStampFromVMFile(f1.getName()) < getStampFromVMFile(f2.getName()) ? 
    				-1 : (getStampFromVMFile(f1.getName()) > getStampFromVMFile(f2.getName()) ? 
    				1 : 0);
    	}
    }
    
    /**
     * Builds a name of the form myUid-peerUid-millis.jpg. getStampFromVMFile reads the millis back
     * from after the last dash.
     */
    public synchronized String getPictureName(int uid){
    	return ProtoMyInfo.getInstance().getUid()
			+"-"+uid+"-"+System.currentTimeMillis()+".jpg";
    }
    /**
     * The extra -g- marks a group picture. Because the stamp still follows the last dash, pruning
     * and sorting parse it the same way as one-to-one names.
     */
    public synchronized String getGroupPictureName(long gid){
    	return ProtoMyInfo.getInstance().getUid()
    	+"-"+gid+"-g-"+System.currentTimeMillis()+".jpg";
    }
    /**
     * An oversized picture is never sent. It gets fileStatus 11, is marked read and is stored in
     * the message log. Anything within MAX_FILE_SIZE goes to LoginService.
     */
    public synchronized void sendIMPicture(MsgInfo info)
	{
    	ProtoLog.log("IMPictureService.sendIMPicture, voiceMailInfo file="+info.file+",status="+info.status+", fileSize="+info.size);
		if(info.size > MAX_FILE_SIZE){
			//文件过大
			ProtoLog.error("IMPictureService.sendIMPicture, vm file too large, size="+info.size);
			info.fileStatus = 11;
			info.read = MsgInfo.STATUS_READ;
			MsgLogService.getInstance().addMsg(info);
			return;
		}
		LoginService.getInstance().sendMsgPicture(info);
	}
    public synchronized void sendIMGroupPic(GrpMsgInfo info)
    {
    	ProtoLog.log("IMPictureService.sendIMGroupPic, gvoiceMailInfo file="+info.file+",status="+info.status+", fileSize="+info.size);
		// The same size limit as sendIMPicture applies, but the oversized group info is only
		// updated in place and not passed to MsgLogService here.
		if(info.size > MAX_FILE_SIZE){
			//文件过大
			ProtoLog.error("IMPictureService.sendIMGroupPic, vm file too large, size="+info.size);
			info.fileStatus = 11;
			info.read = GrpMsgInfo.STATUS_READ;
			return;
		}
    	LoginService.getInstance().sendGrpMsgPic(info);
    }
    public synchronized void dbAddVoiceMail(int uid, int type, int dir, int status, long sstamp, long lstamp, int duration, int read, int filesize, String filename){
		MsgInfo info = new MsgInfo();
		info.uid = uid;
		info.type = type;
		info.dir = dir;
		info.status = status;
		info.sstamp = sstamp;
		info.lstamp = lstamp;
		info.duration = duration;
		info.read = read;
		info.size = filesize;
		info.file = filename;
		MsgLogService.getInstance().addMsg(info);
	}
    public synchronized void dbAddVoiceMail(MsgInfo info){
		MsgLogService.getInstance().addMsg(info);
	}
    public synchronized void dbAddGVoiceMail(GrpMsgInfo info){
    	MsgLogService.getInstance().addGrpMsg(info);		
    }
    /**
     * Not synchronized, because it only posts the update as a task to DBService.
     */
    public void updateVMStatus(int uid){
    	DBUpdateVMStatusTask task = new DBUpdateVMStatusTask(uid);
		DBService.getInstance().post(task);
    }
    public void updateGVMStatus(long gid){
    	DBUpdateGVMStatusTask task = new DBUpdateGVMStatusTask(gid);
    	DBService.getInstance().post(task);
    }
    /**
     * Tells the server about the status of voice mail info.vid for the local uid, then stores the
     * info in the message log.
     */
    public synchronized void onVoiceMailStatusChange(MsgInfo info) 
	{
	    info.file.substring(info.file.lastIndexOf("/")+1);
		LoginService.getInstance().notifyVoiceMailStatus(info.vid, ProtoMyInfo.getInstance().getUid());
		
		dbAddVoiceMail(info);
	}
    public synchronized void onGVoiceMailStatusChange(GrpMsgInfo info){
		info.file.substring(info.file.lastIndexOf("/")+1);
		LoginService.getInstance().notifyVoiceMailStatus((int) info.vid, ProtoMyInfo.getInstance().getUid());	
		dbAddGVoiceMail(info);
    }
    /**
     * Looks the message up by file name to get its vid for the server notification. The lookup is
     * expected to find an entry, since info is dereferenced directly.
     */
    public synchronized void onVoiceMailRemove(String file) 
    {
    	MsgInfo info = MsgLogService.getInstance().getMsgInfo(file);
    	LoginService.getInstance().notifyVoiceMailRemove(info.vid, ProtoMyInfo.getInstance().getUid());    	
    }
    public synchronized void onGVoiceMailRemove(String file) 
    {
    	GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(file);
    	// The group vid is narrowed to int because notifyVoiceMailRemove takes an int.
    	LoginService.getInstance().notifyVoiceMailRemove((int)info.vid, ProtoMyInfo.getInstance().getUid());    	
    }
    /**
     * Names are appended directly, which relies on the folder paths ending in a slash.
     */
    public synchronized String getPicturePath(String name, boolean send){
    	String s = send ? mSendFolder : mRecvFolder;
    	return s+name;
    }
    public synchronized String getPictureFolder(boolean send){
    	return send ? mSendFolder : mRecvFolder;
    }
    /**
     * Returns 0 for a missing file. The length is cast to int, so it assumes files under 2 GiB.
     */
    public synchronized int getVMFileSize(String filename) {
		int size = 0;
		File f = new File(filename);
		if (f.exists()) {
			size = (int) f.length();
		}
		return size;
	}
    public synchronized void removeVoiceMail(String name, boolean send){
    	String s = send ? mSendFolder : mRecvFolder;
		String filename = s+name;
		File file = new File(filename);
		if(file.exists()){
			file.delete();
			ProtoLog.log("IMPictureService.removeVoiceMail, file="+name);
		}		
	}
    /**
     * A removal task is posted only when the log has a group entry for this path. The true flag
     * passed to DBRemoveVoiceMailTask is used for this group case.
     */
    public synchronized void removeGVmailFromDB(String filepath)
    {
    	GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(filepath);
    	if(info != null){
    		DBRemoveVoiceMailTask task = new DBRemoveVoiceMailTask(filepath, true);
    		DBService.getInstance().post(task);
        }  
    }
    
    /**
     * The recording is written under the send folder, but only the bare name
     * (myUid-gid-g-millis.tpa) is returned. Callers must rebuild the full path with the send
     * folder.
     */
    public synchronized String recordGVoiceMail(long gid){
    	ProtoLog.log("IMPictureService.recordGVoiceMail");
    	String fileName = ProtoMyInfo.getInstance().getUid()
    	+"-"+gid+"-g-"+Calendar.getInstance().getTimeInMillis()+".tpa";
    	String file = mSendFolder+fileName;
    	CallService.getInstance().startRecordFile(file);
    	return fileName;
    }
    public synchronized boolean hasVoiceMail(String name, boolean send){
    	String folder;
    	if(send){
    		folder = mSendFolder;
    	}else{
    		folder = mRecvFolder;
    	}
    	// Callers pass the name without extension, and .tpa is appended here to match the names
    	// recordGVoiceMail produces.
    	String filename = folder+name+".tpa";
		File file = new File(filename);
		return file.exists();
    }
    /**
     * Takes the text between the last dash and the last dot. For example, 5-7-123456.jpg and
     * 5-9-g-123456.jpg both give 123456. A name without a dash or dot, or with a non-numeric part,
     * is caught and yields 0.
     */
    private long getStampFromVMFile(String filename){
    	long ret = 0;
    	try {
    		String stampStr = filename.substring(filename.lastIndexOf("-")+1, filename.lastIndexOf("."));
        	ret = Long.parseLong(stampStr);
		} catch (Exception e) {
			ProtoLog.error("IMPictureService.getStampFromVMFile, exception ="+e.getMessage());
			ret = 0;
		}    	
    	return ret;
    }
    
    public void saveBubbleImage(Bitmap bmp, String filename, boolean pressed){
    	if(bmp == null || bmp.isRecycled()){
    		ProtoLog.error("IMPictureService.saveBubbleImage, bmp == null, filename="+filename);
    		return;
    	}
    	String bubbleFilename = filename;
    	// Only the last path segment is kept. For example, /a/b/x.png becomes x.png and is then
    	// placed in the bubble or pressed folder.
    	int pos = filename.lastIndexOf("/");
    	if(pos >= 0 && (pos+1) <= filename.length()){
    		bubbleFilename = filename.substring((pos+1));
    	}
    	String folder = pressed ? mBubblePressedFolder : mBubbleFolder;
    	bubbleFilename = folder+bubbleFilename;
    	try {
    		FileOutputStream fos = new FileOutputStream(bubbleFilename);
        	// PNG is lossless, so the quality value 30 is ignored by Bitmap.compress for this
        	// format.
        	bmp.compress(Bitmap.CompressFormat.PNG, 30, fos);
        	fos.close();	
		} catch (Exception e) {
			ProtoLog.error("IMPictureService.saveBubbleImage, exception = "+e.toString());
		}
    }
    /**
     * Resolves the name the same way saveBubbleImage stores it. Returns null when the file is
     * absent or cannot be decoded.
     */
    public Bitmap getBubbleImage(String filename, boolean pressed){
    	Bitmap bmp = null;
    	String bubbleFilename = filename;
    	int pos = filename.lastIndexOf("/");
    	if(pos >= 0 && (pos+1) <= filename.length()){
    		bubbleFilename = filename.substring((pos+1));
    	}
    	String folder = pressed ? mBubblePressedFolder : mBubbleFolder;
    	bubbleFilename = folder+bubbleFilename;
    	File f = new File(bubbleFilename);
    	if(f.exists()){
    		bmp = BitmapFactory.decodeFile(bubbleFilename);
    	}    	
    	return bmp;
    }
    /**
     * Builds the same path as getBubbleImage without checking that the file exists.
     */
    public String getBubbleImagePath(String filename, boolean pressed){
    	String ret = null;
    	String bubbleFilename = filename;
    	int pos = filename.lastIndexOf("/");
    	if(pos >= 0 && (pos+1) <= filename.length()){
    		bubbleFilename = filename.substring((pos+1));
    	}
    	String folder = pressed ? mBubblePressedFolder : mBubbleFolder;
    	ret = folder+bubbleFilename;
    	return ret;
    }
    //////////////////////////语音邮箱录音信息///////////////////////////
    public class VMailRecordInfo{
    	private String mCurFile = null;
    	private long mStartRecordTS = 0;
    	private int mPeerUid = 0;
    	public VMailRecordInfo(){
    	}
    	public synchronized void setStartRecordTS(long ts){
    		mStartRecordTS = ts;
    	}
    	public synchronized long getStartRecordTS(){
    		return mStartRecordTS;
    	}
    	public synchronized void setPeerUid(int uid){
    		mPeerUid = uid;
    	}
    	public synchronized int getPeerUid(){
    		return mPeerUid;
    	}
    	public synchronized void setCurVMFile(String file){
    		mCurFile = file;
    	}
    	public synchronized String getCurVMFile(){
    		return mCurFile;
    	}
    	public synchronized int getRecordDuration(){
    		// Gives whole elapsed seconds, truncated, or 0 when no start time is set. For example,
    		// a start 2500 ms ago gives 2.
    		return (mStartRecordTS == 0) ? 0 : (int)((System.currentTimeMillis() - mStartRecordTS) / 1000);
    	}
    }
}
