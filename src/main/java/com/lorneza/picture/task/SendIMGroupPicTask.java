/*
 * Uploads a group picture as a multipart HTTP POST, then hands a GVMailInfo describing it to
 * LoginMgr.sendPGroupVMail. The same instance reruns itself on the ProtoLPWorker. run() checks the
 * network and login state first. When status is 1, it either uploads and then notifies, or
 * notifies straight away when the file status is above 2. mRetries survives across reruns and caps
 * them; running out ends in a STATUS_UPLOAD_FAIL listener callback.
 */
package com.lorneza.picture.task;

import com.lorneza.login.LoginConst;
import com.lorneza.login.LoginMgr;
import com.lorneza.login.LoginSDK;
import com.lorneza.login.data.JSONObjectWrapper;
import com.lorneza.login.task.HttpBaseTask;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.vmail.proto.GVMailInfo;

import java.io.File;

public class SendIMGroupPicTask extends HttpBaseTask{
	
	private	LoginMgr		mLoginMgr	= null;
	private long			mGid		=  0;
	private	int				mMyUid		=  0;
	private String			mNick		=  null;
	private	String			mFile		=  null;
	private int				mFileSize	=  0;
	private long			mSStamp		=  0;
	private long			mLStamp		=  0;
	/**
	 * Only the value 1 makes run() do anything past the network and login check.
	 */
	private	int				mStatus		=  1;
	/**
	 * Set from the "vid" field of a successful upload reply; it stays 0 otherwise and is what the
	 * notify carries.
	 */
	private long			mVid		=  0;
	private int				mFileStatus =  0;
	
	/**
	 * Counts runs of this instance; it is incremented at the start of every run, so the first run
	 * sees 1.
	 */
	private int				mRetries	=  0;
	private	int[]			retry_times	= {10000,20000,30000,60000,120000,120000};
	
	public SendIMGroupPicTask(LoginMgr myMgr, long gid, int myUid, String nick, String file, int fileSize, int status, long sstamp, long lstamp, int file_status) {
		super("SendMessageTask");
		mLoginMgr	=	myMgr;
		mGid		=	gid;
		mMyUid		=	myUid;
		mNick		=	nick;
		mFile		=	file;
		mFileSize	=   fileSize;
		mStatus		=	status;
		mSStamp		=   sstamp; 
		mLStamp		=   lstamp;
		mFileStatus =   file_status;
	}
	
	public void run() {
		// execute parent run() method
		super.run();
		
		// log task state
		ProtoLog.log("SendIMGroupPicTask.run, status="+mStatus+", fileStatus="+mFileStatus);
				
		// increase retries
		++mRetries;
				
		// check network and login status
		if ((NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext())==ProtoConst.NetType.NET_NONE) || (mLoginMgr.getStatus() != LoginSDK.STATUS_LOGINED)) {
			// Allows two reposts: runs with mRetries 1 and 2 reschedule themselves, and the third
			// run reports failure instead.
			if (mRetries <= 2) {
				ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
			} else {
				mLoginMgr.getSDK().getListener().onSendGPictureRes(1, mMyUid, mGid, mVid, mFile, mFileSize, mSStamp, mLStamp, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
			}
			return;
		}
		
		if (mStatus == 1) {
			// File status 2 or below means upload first; above 2 skips the upload and notifies
			// with mVid as it stands.
			if (mFileStatus <= 2) {
				if(this.sendIMGroupPic()) {
					sendNotify();
				} else if (mRetries <= 2) {
					ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
				} else {
					mLoginMgr.getSDK().getListener().onSendGPictureRes(1, mMyUid, mGid, mVid, mFile, mFileSize, mSStamp, mLStamp, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
				}
			} else {
				sendNotify();
			}
		}
	}
		
	private boolean sendIMGroupPic() {
		String gid_str   = "gid";
		// Every text part value ends with CRLF.
		String gid_val   = mGid+"\r\n";
		String uid_str   = "sender";
		String uid_val   = mMyUid+"\r\n";
		String time_str  = "ts";
		// mSStamp is in milliseconds and is cut to whole seconds, e.g. 5500 becomes 5.
		int ts = (int) (mSStamp/1000);
		String time_val  = ts+"\r\n";
				
		try {
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post("http://im.service.example/imgrpset.php")
			.readTimeout(10000).connectTimeout(5000)
			.part("type", 4).part(gid_str, gid_val).part(uid_str, uid_val).part(time_str, time_val).part("file", mFile, "application/octet-stream", "").send(new File(mFile)).body();
			
			if (result != null) {
				JSONObjectWrapper res = new JSONObjectWrapper(result);
				int rescode = res.getInt("rescode");
				// Any other rescode, a null body, or an exception (including a non-numeric vid)
				// ends in false, which sends run() down its retry path.
				if (rescode == 0) {
					mVid = Long.parseLong(res.getString("vid"));
					
					ProtoLog.log("SendIMGroupPicTask.sendIMGroupPic, result="+result+", sstamp="+mSStamp+", lstamp"+mLStamp);
					// Upload success is reported to the listener here, before the notify is built.
					mLoginMgr.getSDK().getListener().onSendGPictureRes(1, mMyUid, mGid, mVid, mFile, mFileSize, mSStamp, mLStamp, ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS);
					return true;
				}
			}
	
		} catch (Exception e) {
			ProtoLog.error("SendIMGroupPicTask.sendIMGroupPic, exception="+e.getMessage());
		}
				
		return false;
	}
	
	private void sendNotify() {
		// Builds a group record of type IM_TYPE_IMG_GRP whose filename is the full local path,
		// with duration 0, retries 1 and the current time as send time.
		GVMailInfo vmail = new GVMailInfo();
		vmail.gid		= mGid;
		vmail.vid		= mVid;
		vmail.sender	= mMyUid;
		vmail.size		= mFileSize;
		vmail.duration	= 0;
		vmail.sstamp	= mSStamp;
		vmail.lstamp	= mLStamp;
		vmail.filename	= mFile;
		vmail.nick		= mNick;
		vmail.retries	= 1;
		vmail.sendTs	= System.currentTimeMillis();
		vmail.type		= LoginConst.IM_TYPE_IMG_GRP;
				
		mLoginMgr.sendPGroupVMail(vmail);
	}
	
	/**
	 * run() passes mRetries, which is at least 1: 1 gives retry_times[1] = 20000 ms, and 2 or more
	 * gives retry_times[2] = 30000 ms.
	 */
	private int getRetryDelay(int retries) {
		if (retries < 2) {
			return retry_times[retries];
		} else {
			return retry_times[2];
		}
	}
}
