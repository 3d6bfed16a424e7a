/*
 * Uploads a one-to-one picture as a multipart HTTP POST, then tells the peer about it. The same
 * instance reruns itself on the ProtoLPWorker. The notify is a PPictureNotify queued in the
 * resender and sent via sendMsgbox, followed by a push notify through sendTransUp. run() gates on
 * network and login. When status is 1, it uploads and then notifies, or notifies directly when the
 * file status is above 2. mRetries persists across reruns and caps them at two reposts before a
 * STATUS_UPLOAD_FAIL callback.
 */
package com.lorneza.picture.task;

import com.lorneza.login.LoginConst;
import com.lorneza.login.LoginMgr;
import com.lorneza.login.LoginSDK;
import com.lorneza.login.data.JSONObjectWrapper;
import com.lorneza.login.task.HttpBaseTask;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.picture.proto.PPictureNotify;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.vmail.proto.P1v1PushNotify;

import java.io.File;

public class SendIMPictureTask extends HttpBaseTask{
	
	private	LoginMgr		mLoginMgr	=  null;
	private	int				mMyUid		=  0;
	private String			mNick		=  null;
	private	int				mDestUid	=  0;
	private	String			mFile		=  null;
	private int				mFileSize	=  0;
	private	long			mSStamp		=  0; 
	private	long			mLStamp		=  0;
	/**
	 * Only the value 1 makes run() act after the network and login check.
	 */
	private	int				mStatus		=  1;
	/**
	 * Filled from the "id" field of a successful upload reply, then sent as the notify's id; it is
	 * 0 if no upload succeeded on this instance.
	 */
	private long			mVid		=  0;
	private int				mFileStatus =  0;
	
	/**
	 * Incremented at the start of each run, so the first run sees 1.
	 */
	private int				mRetries	=  0;
	private	int[]			retry_times	= {10000,20000,30000,60000,120000,120000};
	
	public SendIMPictureTask(LoginMgr myMgr, int myUid, String nick, int destUid, String file, int fileSize, int status, long sstamp, long lstamp, int file_status) {
		super("SendPictureTask");
		mLoginMgr	=	myMgr;
		mMyUid		=	myUid;
		mNick		=	nick;
		mDestUid	=	destUid;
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
		ProtoLog.log("SendPictureTask.run, status="+mStatus+", fileStatus="+mFileStatus);
		
		// increase retries
		++mRetries;
		
		// check network and login status
		if ((NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext())==ProtoConst.NetType.NET_NONE) || (mLoginMgr.getStatus() != LoginSDK.STATUS_LOGINED)) {
			// Runs 1 and 2 repost with delays of 20000 and 30000 ms; run 3 gives up and reports
			// the failure.
			if (mRetries <= 2) {
				ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
			} else {
				mLoginMgr.getSDK().getListener().onSendPictureRes(1, mDestUid, mFile, mFileSize, mSStamp, mLStamp, mVid, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
			}
			return;
		}
		
		if (mStatus == 1) {
			// Statuses up to 2 need the upload; higher ones go straight to the notify.
			if (mFileStatus <= 2) {
				if(this.sendPicture()) {
					sendNotify();
				} else if (mRetries <= 2) {
					ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
				} else {
					mLoginMgr.getSDK().getListener().onSendPictureRes(1, mDestUid, mFile, mFileSize, mSStamp, mLStamp, mVid, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
				}
			} else {
				sendNotify();
			}
		}
	}
	
	private boolean sendPicture() {
		String sender_str  = "sender";
		String sender_val  = mMyUid+"\r\n";
		String u_str  = "u";
		// The text parts carry a trailing CRLF after each value.
		String u_val  = mDestUid+"\r\n";
		String time_str  = "ts";
		// Milliseconds cut to whole seconds, e.g. 5500 becomes 5.
		int ts = (int) (mSStamp/1000);
		String time_val  = ts+"\r\n";
		
		try {
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post("http://im.service.example/imset.php")
			.readTimeout(10000).connectTimeout(5000)
			.part("type", 3).part(u_str, u_val).part(sender_str, sender_val).part(time_str, time_val).part("file", mFile, "application/octet-stream", "").send(new File(mFile)).body();
				
			if (result != null) {
				JSONObjectWrapper res = new JSONObjectWrapper(result);
				int rescode = res.getInt("rescode");
				// A non-zero rescode, a null body or any caught exception falls through to false,
				// so run() retries or fails.
				if (rescode == 0) {
					mVid = Long.parseLong(res.getString("id"));
					
					ProtoLog.log("SendPictureTask.sendPicture, result="+result+", sstamp="+mSStamp+", lstamp"+mLStamp);
					// Upload success is reported to the listener with first argument 1; sendNotify
					// later reports again with 2.
					mLoginMgr.getSDK().getListener().onSendPictureRes(1, mDestUid, mFile, mFileSize, mSStamp, mLStamp, mVid, ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS);
					return true;
				}
			}
				
		} catch (Exception e) {
			ProtoLog.error("SendPictureTask.sendPicture, exception="+e.getMessage());
		}
			
		return false;
	}
	
	private void sendNotify() {
		// Keeps the text after the last slash, e.g. "/a/b.jpg" gives "b.jpg"; with no slash
		// lastIndexOf is -1, so the whole string is kept.
		String filename = (mFile.substring(mFile.lastIndexOf("/") + 1));
		PPictureNotify req=  new PPictureNotify();
		req.sender		= 	mMyUid;
		req.receiver	= 	mDestUid;
		// Both stamps are sent in seconds, truncated to int.
		req.sstamp		= 	(int) (mSStamp/1000);
		req.lstamp		= 	(int) (mLStamp/1000);
		req.size		=	mFileSize;
		req.filename	= 	filename;
		req.id			= 	mVid;
		req.type		= 	8;
				
		// The current sequence is used for this message and the stored counter moves one ahead.
		int seq = mLoginMgr.getMsgSeq();
		mLoginMgr.setMsgSeq(seq + 1);
				
		// add msg to resender
		byte[] msgbox_pkt = req.marshall();
		// Keyed by seq; the last argument is 7*24*3600*1000 = 604800000 ms, seven days.
		mLoginMgr.getResender().addItem(seq, msgbox_pkt, msgbox_pkt.length, 3, 7*24*3600*1000);
				
		// send message notify to peer
		mLoginMgr.sendMsgbox(mMyUid, mDestUid, 8, seq, req.marshall());
			
		// Reports the notify stage to the listener with first argument 2.
		mLoginMgr.getSDK().getListener().onSendPictureRes(2, mDestUid, mFile, mFileSize, mSStamp, mLStamp, mVid, ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS);
				
		P1v1PushNotify notify = new P1v1PushNotify();
		notify.sender   = mMyUid;
		notify.receiver	= mDestUid;
		notify.nick		= mNick;
		notify.type	    = LoginConst.IM_TYPE_IMG;
				
		// send push notify
		mLoginMgr.sendTransUp((short)22, notify.marshall());
	}
	
	/**
	 * retries 1 gives retry_times[1] = 20000 ms; 2 or more gives retry_times[2] = 30000 ms.
	 */
	private int getRetryDelay(int retries) {
		if (retries < 2) {
			return retry_times[retries];
		} else {
			return retry_times[2];
		}
	}
}
