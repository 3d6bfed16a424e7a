/*
 * Manages recorded voice-mail files and their messages for one-to-one and group logs: it picks the
 * storage folders, names and records files through CallService, sends or rejects them by size,
 * trims old files, and forwards status, removal and UI updates to LoginService, MsgLogService,
 * DBService and the active activity. A recording starts only after setStatus has moved the record
 * status off STATUS_RECORD_END within the five-minute limit. startRecordVMail keeps the file name,
 * peer and start time in a shared VMailRecordInfo. sendRecordFile, cancelRecordVMail and
 * removeRecordFileInCall later read or reset those fields. Most methods synchronize on the
 * singleton instance.
 */
package com.lorneza.voicemail;

import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBRemoveVoiceMailTask;
import com.lorneza.db.task.DBUpdateGVMStatusTask;
import com.lorneza.db.task.DBUpdateVMStatusTask;
import com.lorneza.download.FileDownloadService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.ui.task.UIBuddyLogAddItemTask;
import com.lorneza.ui.task.UIGroupLogAddItemTask;
import com.lorneza.ui.task.UIUpdateBuddyLogItemTask;
import com.lorneza.ui.task.UIUpdateGroupLogItemTask;
import com.syrotix.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class VoiceMailService {
	
	public static final int STATUS_RECORD_END = 0;
	public static final int STATUS_RECORDING = 1;
	public static final int STATUS_SEND_VOICEMAIL = 0;
	public static final int STATUS_RESEND_VOICEMAIL = 1;
	public static final int STATUS_SEND_VOICEMAIL_PROTO = 2;
	
	public static final int RECORD_TIME_LIMIT = 300000; // 5 mins
	
	/**
	 * 3*1024*1024 = 3,145,728 bytes; sendVoiceMail and sendGVoiceMail refuse any file strictly
	 * larger than this.
	 */
	public static final int MAX_FILE_SIZE = 3*1024*1024; // 3M
	
	/**
	 * 15*24*60*60*1000 = 1,296,000,000, which still fits in an int before being widened to long.
	 */
	public static final long MESSAGE_SAVE_TIME = 15*24*60*60*1000; // 15 days
	
	/**
	 * Folder entry count at which removeOldVoiceMail starts deleting; trimming stops once fewer
	 * than this many files remain.
	 */
	public static final int MESSAGE_SAVE_LIMIT = 100;
	
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile VoiceMailService sInstance = null;
	
	public static VoiceMailService getInstance() {
		if (sInstance == null) {
			synchronized (VoiceMailService.class) {
				if (sInstance == null) {
					sInstance =  new VoiceMailService();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Clears the folder paths under the class lock and drops the instance, so the next getInstance
	 * builds a new one and creates the folders again.
	 */
	public static void releaseInstance() {
		if (sInstance != null) {
			synchronized(VoiceMailService.class) {
				if (sInstance != null) {
					sInstance.release();
					sInstance = null;
				}
			}
		}
	}
	
	private String mFolder = null;
	private String mSendFolder = null;
	private String mRecvFolder = null;
	private String mTempFolder = null;
	
	/**
	 * Together with mRecordStamp this gates startRecordVMail through isRecording; setStatus and
	 * setStamp set it, and stopRecordVMail resets both.
	 */
	private int mRecordStatus = STATUS_RECORD_END;
	private long mRecordStamp = 0;
	
	/**
	 * These three flags are set by callers and cleared by cancelRecordVMail, sendRecordFile and
	 * removeRecordFileInCall.
	 */
	private boolean mRecordingInCall = false;
	
	private int mRecordingUid = 0;
	
	private boolean mBtnVMailClicked = false;
	
	/**
	 * True only for a stamp in the past by at least 3 days (259,200,000 ms); a stamp equal to or
	 * later than now always gives false.
	 */
	public synchronized boolean isOldMsg(long stamp) {
		boolean ret = false;
		long now = System.currentTimeMillis();
		long timeout = 3*24*60*60*1000; // 3 days
		
		if (now > stamp && now - stamp >= timeout) {
			ret = true;
		}
		
		return ret;
	}
	
	public synchronized void setIsRecording(boolean val) {
		mRecordingInCall = val;
	}
	
	public synchronized boolean getIsRecording() {
		return mRecordingInCall;
	}
	
	public synchronized void setRecordingUid(int peer) {
		mRecordingUid = peer;
	}
	
	public synchronized int getRecordingUid(){
		return mRecordingUid;
	}
	
	public synchronized void setBtnVMailClicked(boolean val) {
		mBtnVMailClicked = val;
	}
	
	public synchronized boolean getBtnVMailClicked() {
		return mBtnVMailClicked;
	}
	
	
	public VoiceMailService() {
		createFolder();
	}
	
	/**
	 * Uses external storage when it is mounted and the app files directory otherwise. The send and
	 * recv paths are set only while null, so calling this again keeps the first choice.
	 */
	public void createFolder() {
		
		String state = Environment.getExternalStorageState();  
		  
        if (state.equals(Environment.MEDIA_MOUNTED)) {  
            File sdCardDir = Environment.getExternalStorageDirectory();
            String path = sdCardDir.toString();
            
            mFolder = path + "/topcall/voicemail/";
            mTempFolder = path + "/topcall/.temp/";
        }
        else {
        	mFolder = TopcallApplication.context().getFilesDir() + "/voicemail/";
        	mTempFolder = TopcallApplication.context().getFilesDir() + "/.temp/";
        }
        
        File file = new File(mFolder);
		
		if(!file.exists())
			file.mkdirs();
		
		if (mSendFolder == null) {
			mSendFolder = mFolder + "send/";
			File sendfile = new File(mSendFolder);
			if(!sendfile.exists())
				sendfile.mkdirs();
		}
		
		if (mRecvFolder == null) {
			mRecvFolder = mFolder + "recv/";
			File recvfile = new File(mRecvFolder);
			if (!recvfile.exists()) 
				recvfile.mkdirs();
		}
		
		// mTempFolder is set in both branches above, so in practice this check always passes.
		if (mTempFolder != null){
			File tempFile = new File(mTempFolder);
			if(!tempFile.exists())
				tempFile.mkdirs();
		}
	}
	
	public synchronized void release() {
		
		ProtoLog.log("VoiceMailService.release.");
		
		mFolder = null;
		mRecvFolder = null;
		mSendFolder = null;
		mTempFolder = null;
		
	} 
	
	/**
	 * One record slot shared by startRecordVMail, sendRecordFile and removeRecordFileInCall; only
	 * one recording is tracked at a time.
	 */
	private VMailRecordInfo mVMInfo = new VMailRecordInfo();
	
	/**
	 * Its accessors lock on the VMailRecordInfo object, not on the service, so it can be read
	 * without holding the service lock.
	 */
	public class VMailRecordInfo {
		
		private String mCurFile = null;
		private long mStartRecordTS = 0;
		private int mPeerUid = 0;
		
		public synchronized void setStartRecordTS(long ts) {
			
			mStartRecordTS = ts;
		}
		
		public synchronized long getStartRecordTS() {
			
			return mStartRecordTS;
		}
		
		public synchronized void setPeerUid(int uid) {
			
			mPeerUid = uid;
		}
		
		public synchronized int getPeerUid() {
			
			return mPeerUid;
		}
		
		public synchronized void setCurVMFile(String file) {
			
			mCurFile = file;
		}
		
		public synchronized String getCurVMFile() {
			
			return mCurFile;
		}
		
		/**
		 * Whole seconds since setStartRecordTS, truncated; for example, a start 2,999 ms ago gives
		 * 2. The result is 0 before any start.
		 */
		public synchronized int getRecordDuration() {
			
			if (mStartRecordTS == 0) {
				return 0;
			}
			long now = System.currentTimeMillis();
			return (int) ((now - mStartRecordTS)/1000);
		}
		
	}
	
	public synchronized VMailRecordInfo getVMInfo() {
		return mVMInfo;
	}
	
	/**
	 * True when the status is not STATUS_RECORD_END and either no stamp is set or less than
	 * RECORD_TIME_LIMIT has passed. For example, with the stamp 300,000 ms ago it is already
	 * false.
	 */
	public synchronized boolean isRecording() {
		boolean ret = false;
		
		long now = System.currentTimeMillis();
		
		if (mRecordStatus == STATUS_RECORD_END) {
			ret = false;
		} else if (mRecordStamp != 0 && now - mRecordStamp >= RECORD_TIME_LIMIT) {
			ret = false;
		} else {
			ret = true;
		}
		
		return ret;
	}
	
	public synchronized void setStatus(int status) {
		ProtoLog.log("VoiceMailService.setStatus, status=" + status);
		mRecordStatus = status;
	}
	
	public synchronized void setStamp(long stamp) {
		mRecordStamp = stamp;
	} 
	
	/**
	 * Separate state for recording from a log view; canPlayVMailRing reads it through
	 * isRecordingInLog.
	 */
	private int mRecordStatusInLog = STATUS_RECORD_END;
	private long mRecordStampInLog = 0;
	
	/**
	 * Same rule as isRecording, applied to the log-view status and stamp.
	 */
	public synchronized boolean isRecordingInLog() {
		boolean ret = false;
		
		long now = System.currentTimeMillis();
		
		if (mRecordStatusInLog == STATUS_RECORD_END) {
			ret = false;
		} else if (mRecordStampInLog != 0 && now - mRecordStampInLog >= RECORD_TIME_LIMIT) {
			ret = false;
		} else {
			ret = true;
		}
		
		return ret;
	}
	
	public synchronized void setStatusInLog(int status) {
		mRecordStatusInLog = status;
	}
	
	public synchronized void setStampInLog(long stamp) {
		mRecordStampInLog = stamp;
	} 
	
	/**
	 * Returns false only while the buddy history or group log view is shown and either that log is
	 * the one FileDownloadService is working on (non-zero id) or a log recording is active. Any
	 * other view always allows the ring.
	 */
	public synchronized boolean canPlayVMailRing(int uid, long gid, boolean isGroup) {
		boolean ret = true;
		
		// Group logs are keyed by gid and buddy logs by uid, so both are compared as a long
		// against the current download log id.
		long logId = (isGroup) ? gid : uid;
		long curId = FileDownloadService.getInstance().getCurLogId();
		
		int viewId = UIService.getInstance().getViewId();
		
		// buddy log and group log views
		if (viewId == UIService.UI_VIEW_BUDDY_HISTORY_LOG || viewId == UIService.UI_VIEW_GROUP_LOG) {
			if (logId == curId && curId != 0) {
				ret = false;
			} else if (isRecordingInLog()){
				ret = false;
			}
		}
		
		return ret;
	}
	
	public synchronized String getSendFolder() {
		return mSendFolder;
	}
	
	public synchronized String getRecvFolder() {
		return mRecvFolder;
	}
	
	public synchronized String getTempFolder(){
		return mTempFolder;
	}
	
	public class FileComparator implements Comparator<File>{

		@Override
		public int compare(File f1, File f2) {
			// Orders by the stamp parsed from the name, in ascending order, so the oldest file
			// comes first after sorting.
			return getStampFromVMFile(f1.getName()) < getStampFromVMFile(f2.getName())?-1:getStampFromVMFile(f1.getName())>getStampFromVMFile(f2.getName())?1:0;
		}}
	
	/**
	 * Runs only when the folder has at least MESSAGE_SAVE_LIMIT entries. Expired .tpa files go
	 * first, then the oldest remaining .tpa files, until fewer than the limit are left. For
	 * example, 105 files with 3 expired lose those 3, leaving 102. Sorting then drops the 3
	 * oldest, leaving 99.
	 */
	public synchronized void removeOldVoiceMail(boolean send) {
		
		String folder = (send) ? mSendFolder:mRecvFolder;
		long now = Calendar.getInstance().getTimeInMillis();
		
		File voicemailFolder =  new File(folder);
		File[] files = voicemailFolder.listFiles();
		
		// listFiles returns null when the folder cannot be read, and it counts subfolders too, so
		// this first check can pass on entries that are not files.
		if (files == null || files.length < MESSAGE_SAVE_LIMIT) return;
		
		ArrayList<File> delFiles = new ArrayList<File>();
		ArrayList<File> sortFiles = new ArrayList<File>();
		
		int filecnts = 0;
		for (File f : files) {
			if (f.isFile()) {
				String filename = f.getName();
				String type = filename.substring(filename.lastIndexOf(".") + 1);
				
				if (type.equals("tpa")) {
					long stamp = getStampFromVMFile(filename);
					// An unreadable name parses to stamp 0, which falls far outside the save time
					// and so is deleted in the first pass.
					if (stamp < now && (now - stamp) > MESSAGE_SAVE_TIME ) {
						
						delFiles.add(f);
					} else {
						sortFiles.add(f);
					}
				}
				// Counts every regular file, whatever its extension, even though only .tpa files
				// are ever chosen for deletion.
				filecnts++;
			}
		} 
		
		try {
			int delCnt = 0;
			if (filecnts >= MESSAGE_SAVE_LIMIT) {
				for(File df : delFiles) {
					if (df.exists()) {
						ProtoLog.log("VoiceMailService.removeOldMessage, filename=" + df.getName());
						df.delete();
						delCnt++;
					}
					
					// Checked after each candidate, so deletion stops as soon as the count drops
					// to MESSAGE_SAVE_LIMIT - 1.
					if (filecnts - delCnt < MESSAGE_SAVE_LIMIT) {
						break;
					}
				}
			}
			
			if (sortFiles.size() >= MESSAGE_SAVE_LIMIT) {
				Collections.sort(sortFiles, new FileComparator());
				
				// Carries over the deletions already done, so the second pass stops at the same
				// target.
				filecnts -= delCnt;
				delCnt = 0;
				for (File sf : sortFiles) {
					if (sf.exists()) {
						ProtoLog.log("VoiceMailService.removeOldMessage, filename=" + sf.getName() + ", time=" + getStampFromVMFile(sf.getName()));
						sf.delete();
						delCnt++;
					}
					if (filecnts - delCnt < MESSAGE_SAVE_LIMIT) {
						break;
					}
				}
			}
		} catch (Exception ex) {
			ProtoLog.error("VoiceMailService.removeOldVoiceMail, ex="+ex.getMessage());
		}
	}
	
	/**
	 * Builds the name as ownUid-peer-millis.tpa, for example 12-34-5000.tpa. Recording goes to
	 * that name in the send folder, and the caller gets back only the bare name, which is what
	 * getVoiceMailPath expects.
	 */
	public synchronized String recordVoiceMail(int uid) {
		
		ProtoLog.log("VoiceMailService.recordVoiceMail");
		
		ProtoMyInfo myInfo = ProtoMyInfo.getInstance();
		
		String fileName = myInfo.getUid() + "-" + uid + "-" + Calendar.getInstance().getTimeInMillis() + ".tpa";
		String file = mSendFolder + fileName;
		
		CallService.getInstance().startRecordFile(file);
		return fileName;
	} 
	
	public synchronized void stopRecordVoiceMail() {
		
		ProtoLog.log("VoiceMailService.stopVoiceMail");
		
		CallService.getInstance().stopRecordFile();
	}
	
	/**
	 * An oversized file is not sent. It is marked with file status 11 and as read, then stored in
	 * the message log. Anything else goes to LoginService.
	 */
	public synchronized void sendVoiceMail(MsgInfo info) {
		
		ProtoLog.log("VoiceMailService.sendVoiceMail, voiceMailInfo file=" + info.file + ",status=" + info.status + ", fileSize="+ info.size);
		
		if (info.size > MAX_FILE_SIZE) {
			ProtoLog.error("VoiceMailService.sendVoiceMail, vm file too large, size=" + info.size);
			info.fileStatus = 11;
			info.read = MsgInfo.STATUS_READ;
			MsgLogService.getInstance().addMsg(info);
		}else{
			
			LoginService.getInstance().sendVoiceMail(info);
		}
	}
	
	/**
	 * Group variant: an oversized file only has its fields set here, and nothing is logged or
	 * sent.
	 */
	public synchronized void sendGVoiceMail(GrpMsgInfo info){
		ProtoLog.log("VoiceMailService.sendGVoiceMail, gvoiceMailInfo file=" + info.file + ",status=" + info.status + ", fileSize="+ info.size);
		if (info.size > MAX_FILE_SIZE) {            
			ProtoLog.error("VoiceMailService.sendVoiceMail, vm file too large, size=" + info.size);
			info.fileStatus = 11;
			info.read = GrpMsgInfo.STATUS_READ;
		}else{
			
			LoginService.getInstance().sendGVoiceMail(info);
		}
		
	}
	
	public synchronized void downloadVoiceMail(String url) {
		
	}
	
	/**
	 * Copies the loose values into a new MsgInfo and stores it through MsgLogService.
	 */
	public synchronized void dbAddVoiceMail(int uid, int type, int dir, int status, long sstamp, long lstamp, int duration, int read, int filesize, String file) {
		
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
		info.file = file;
		
		MsgLogService.getInstance().addMsg(info);
	} 
	
	public synchronized void dbAddVoiceMail(MsgInfo info, int type) {
		MsgLogService.getInstance().addMsg(info);
	}
	
	public synchronized void dbAddGVoiceMail(GrpMsgInfo info, int type){
		MsgLogService.getInstance().addGrpMsg(info);
	}
	
	/**
	 * Hands the update to DBService as a task, so it is not synchronized on this service.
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
	 * Reports the status to the server using the message vid and the local uid, then writes the
	 * message to the log.
	 */
	public synchronized void onVoiceMailStatusChange(MsgInfo info) {
		String filename = info.file.substring(info.file.lastIndexOf("/")+1);
		LoginService.getInstance().notifyVoiceMailStatus(info.vid, ProtoMyInfo.getInstance().getUid());
		dbAddVoiceMail(info, 2);
	}
	
	public synchronized void onGVoiceMailStatusChange(GrpMsgInfo info) {
		String filename = info.file.substring(info.file.lastIndexOf("/")+1);
		// Group vids are narrowed to int for the shared notify call.
		LoginService.getInstance().notifyVoiceMailStatus((int) info.vid, ProtoMyInfo.getInstance().getUid());
		dbAddGVoiceMail(info, 2);
	}
	
	/**
	 * Looks the message up by full file path and notifies the server only when a record exists;
	 * nothing is deleted here.
	 */
	public synchronized void onVoiceMailRemove(String file) {
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(file);
		if (info != null) {
			LoginService.getInstance().notifyVoiceMailRemove(info.vid, ProtoMyInfo.getInstance().getUid());
		}
	}
	
	public synchronized void onGVoiceMailRemove(String filepath){
		GrpMsgInfo info =  MsgLogService.getInstance().getGrpMsgInfo(filepath);
		if (info != null) {
			LoginService.getInstance().notifyVoiceMailRemove((int) info.vid, ProtoMyInfo.getInstance().getUid());
		}
	}
	
	public synchronized String getVoiceMailPath(String name, boolean send) {
		String s = (send) ? mSendFolder : mRecvFolder;
		return s + name;
	}
	
	public synchronized String getVoiceMailFolder(boolean send) {
		return (send) ? mSendFolder : mRecvFolder;
	}
	
	/**
	 * Returns 0 for a missing file; the long length is cast to int.
	 */
	public synchronized int getVMFileSize(String filename) {
		File f = new File(filename);
		int size = 0;
		if (f.exists()) {
			size = (int) f.length();
		}
		return size;
	}
	
	public synchronized void removeVoiceMail(String name, boolean send) {
		
		String s = (send) ? mSendFolder : mRecvFolder;
		
		String filename = s + name;
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
			ProtoLog.log("VoiceMailService.removeVoiceMail, file=" + name);
		}
	}
	
	/**
	 * The file is deleted first and in every case; the database removal task is posted only if a
	 * message record still matches the full path.
	 */
	public synchronized void removeDBVoiceMail(String name, boolean send){
		
		removeVoiceMail(name,send);
		
		String s = (send) ? mSendFolder : mRecvFolder;
		
		String filename = s + name;
		
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(filename);
		
		if (info != null) {
			DBRemoveVoiceMailTask task = new DBRemoveVoiceMailTask(filename);
			
			DBService.getInstance().post(task);
		}
	}
	
	public synchronized void removeGVmailFromDB(String filepath){
		
		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(filepath);
		
		if (info != null) {
			// The true flag marks this removal task as a group one.
			DBRemoveVoiceMailTask task = new DBRemoveVoiceMailTask(filepath, true);
			
			DBService.getInstance().post(task);
		}
	}
	
	/**************** record ****************/
	public synchronized String recordGVoiceMail(long gid) {
		
		ProtoLog.log("VoiceMailService.recordGVoiceMail");
		
		ProtoMyInfo myInfo = ProtoMyInfo.getInstance();
		
		// Group names add a -g- segment, as in 12-99-g-5000.tpa. getStampFromVMFile still reads
		// the part after the last dash, so sorting and expiry work the same.
		String fileName = myInfo.getUid() + "-" + gid + "-g-" + Calendar.getInstance().getTimeInMillis() + ".tpa";
		String file = mSendFolder + fileName;
		
		CallService.getInstance().startRecordFile(file);
		return fileName;
	} 
	
	/**
	 * Takes the name without extension and appends .tpa, unlike getVoiceMailPath, which takes the
	 * full name.
	 */
	public synchronized boolean hasVoiceMail(String name, boolean send) {
		
		String folder =(send) ? mSendFolder:mRecvFolder;
		String filename = folder + name + ".tpa";
		File file = new File(filename);
		return file.exists();
	}
	
	/**************** UI ****************/
	public synchronized void updateBuddyLogImItem(MsgInfo info) {
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			UIUpdateBuddyLogItemTask task = new UIUpdateBuddyLogItemTask();
			task.setVoiceMail(info); 
			task.setType(UIUpdateBuddyLogItemTask.TYPE_VOICE_MAIL);
			
			activity.runOnUiThread(task);
		}
	}
	
	public synchronized void addBuddyLogImItem(MsgInfo info) {
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			UIBuddyLogAddItemTask task = new UIBuddyLogAddItemTask();
			task.setVoiceMail(info);
			task.setType(UIBuddyLogAddItemTask.TYPE_VOICE_MAIL);
			
			activity.runOnUiThread(task);
			
		}
	}
	
	public synchronized void updateGroupLogImItem(GrpMsgInfo info) {
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			UIUpdateGroupLogItemTask task = new UIUpdateGroupLogItemTask();
			task.setVoiceMail(info);
			task.setType(UIUpdateGroupLogItemTask.TYPE_VOICE_MAIL);
			
			activity.runOnUiThread(task);
		}
	}
	
	public synchronized void addGroupLogImItem(GrpMsgInfo info) {
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			UIGroupLogAddItemTask task = new UIGroupLogAddItemTask();
			task.setVoiceMail(info);
			task.setType(UIGroupLogAddItemTask.TYPE_VOICE_MAIL);
			
			activity.runOnUiThread(task);
			
		}
	}
	
	/**
	 * Copies infile to outfile through ImageService, and the source is not deleted here. Failures
	 * are logged, never thrown to the caller.
	 */
	public void moveFile(String infile, String outfile){
		
		ProtoLog.log( "VoiceMailService.moveFile, infile=" + infile + ", outfile=" + outfile);
 
        try { 
            ImageService.getInstance().copyFile(infile, outfile);
        } catch(FileNotFoundException fnfe1) { 
        	ProtoLog.error("VoiceMailService.moveFile, ex=" + fnfe1.getMessage());
        } catch(Exception e) { 
        	ProtoLog.error("VoiceMailService.moveFile, ex=" + e.getMessage());
        }
	}
	
	public void deleteFile(String file){
		File f = new File(file);
		if(f.exists())
			f.delete();
	}
	
	/**
	 * Does nothing unless isRecording is true, so callers must first set a non-end status and a
	 * fresh or zero stamp. It then records into the send folder and stores the start time, peer
	 * and file name in the shared record info.
	 */
	public synchronized void startRecordVMail(int peer) {
		
		ProtoLog.log("VoiceMailService.startRecordVMail, peer=" + peer);
		
		if (!isRecording()) {
			ProtoLog.error("VoiceMailService.startRecordVMail, not ready for recording. status =" + mRecordStatus);
			return;
		}

		String file = recordVoiceMail(peer);
		long now = System.currentTimeMillis();
		
		getVMInfo().setStartRecordTS(now);
		getVMInfo().setPeerUid(peer);
		getVMInfo().setCurVMFile(file);
		
	}
	
	/**
	 * Stops the file recording and resets status and stamp, which makes isRecording false for
	 * later start attempts.
	 */
	public synchronized void stopRecordVMail() {
		
		ProtoLog.log("VoiceMailService.stopRecordVMail, peer=" + getVMInfo().getPeerUid());
		
		stopRecordVoiceMail();
		
		setStatus(STATUS_RECORD_END);
		setStamp(0);
		
	}
	
	/**
	 * Also clears the call-side flags and stops the helper's record task. The recorded file and
	 * the record info are left as they are.
	 */
	public synchronized void cancelRecordVMail() {

		ProtoLog.log("VoiceMailService.cancelRecordVMail, peer=" + getVMInfo().getPeerUid());
		
		stopRecordVMail();
		
		setIsRecording(false);
		setBtnVMailClicked(false);
		setRecordingUid(0);
		CallService.getInstance().getCallMgr().getHelper().stopVMailRecordTask();
		
	}
	
	/**
	 * Flags are cleared first, so they are reset even if no file was recorded. With a current
	 * file, a missing file is only logged. A file under 200 bytes or a recording of 1 s or less is
	 * deleted with a toast. Anything else is sent, and then the shared record state is reset.
	 */
	public synchronized void sendRecordFile() {
		
		ProtoLog.log("VoiceMailService.sendRecordFile, peer=" + getVMInfo().getPeerUid());
		
		setIsRecording(false);
		setBtnVMailClicked(false);
		
		String vmName = getVMInfo().getCurVMFile();
		if (vmName != null && !vmName.isEmpty()) {
			String filename = getVoiceMailPath(vmName, true);
			
			// Size and duration are read before the checks below; duration comes from the stored
			// start time.
			int size = getVMFileSize(filename);
			
			long stamp = System.currentTimeMillis();
			int duration = getVMInfo().getRecordDuration();
			
			File f = new File(filename);
			
			if ( !f.exists()) {
				ProtoLog.error("VoiceMailService.sendVocieMail, local file not exists, file=" + filename);
			} else if (f.length() < 200 || duration <= 1) { // file shorter than 200 bytes or recording of 1s or less is not a usable recording
				Toast toast = Toast.makeText(TopcallApplication.context(), R.string.str_record_error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				removeVoiceMail(vmName, true);
			}
			else {
				if (duration > 1) {
					// Reuses an existing log record for the same path, so a resend updates that
					// message.
					MsgInfo info = MsgLogService.getInstance().getMsgInfo(filename);
					if (info == null) {
						info = new MsgInfo();
					} 	
					info.uid = getVMInfo().getPeerUid();
					info.type = MsgInfo.MSG_TYPE_VM;
					info.dir = MsgInfo.CHAT_DIR_OUT;
					info.file = filename;
					// Server time is used for the send stamp, and local time for the local stamp.
					info.sstamp = LoginService.getInstance().getServerStamp();
					info.lstamp = stamp;
					info.status = 1;
					info.size = size;
					info.read = MsgInfo.STATUS_READ;
					info.duration = duration;
					info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD;
					info.uuid = UUID.randomUUID().toString();
					
					getInstance().sendVoiceMail(info);
				}
				else {
					ProtoLog.log("VoiceMailService.sendRecordFile, duration less than 1s.");
				}
				getVMInfo().setCurVMFile("");
				getVMInfo().setPeerUid(0);
				setIsRecording(false);
				setRecordingUid(0);
				CallService.getInstance().getCallMgr().getHelper().stopVMailRecordTask();
			}
		}
	}
	
	/**
	 * Deletes the current recording from the send folder and resets the record info and flags.
	 * Exceptions during deletion are logged, and the reset still runs.
	 */
	public synchronized void removeRecordFileInCall() {
		
		ProtoLog.log("VoiceMailService.removeRecordFileInCall, peer=" + getVMInfo().getPeerUid());
		
		String vmName = getVMInfo().getCurVMFile();
		if (vmName != null && !vmName.isEmpty()) {
			try {
				String filename = getVoiceMailPath(vmName, true);
				File f = new File(filename);
				if (f.exists()) {
					ProtoLog.log("VoiceMailService.removeRecordFileInCall, file=" + filename);
					f.delete();
				} 
			} catch (Exception ex) {
				ProtoLog.error("VoiceMailService.removeRecordFileInCall, ex=" + ex.getMessage());
			}
			getVMInfo().setCurVMFile("");
			getVMInfo().setPeerUid(0);
			setIsRecording(false);
			setRecordingUid(0);
			CallService.getInstance().getCallMgr().getHelper().stopVMailRecordTask();
		}
	}

	/**
	 * Reads the digits between the last dash and the last dot, so 12-34-5000.tpa gives 5000. A
	 * name without those characters, or with text there, is logged and yields 0.
	 */
	private long getStampFromVMFile(String filename) {
		long ret = 0;
		try {
			String stampStr = filename.substring(filename.lastIndexOf("-") + 1, filename.lastIndexOf("."));
			ret = Long.parseLong(stampStr);
		} catch (Exception ex) {
			ProtoLog.error("VoiceMailService.getStampFromVMFile, exception =" + ex.getMessage());
		}
		return ret;
	}
}
