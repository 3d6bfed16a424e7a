/*
 * Uploads a recorded group voice message (a .tpa file) to an HTTP service, then hands a GVMailInfo
 * for group mGid to LoginMgr.sendPGroupVMail. run is the entry point and is re-posted to
 * ProtoLPWorker on failure, so one instance runs several times and keeps mRetries, mVid and the
 * other fields between runs. Upload success and final failure are reported through the listener's
 * onSendGVoiceMailRes; the group notice step reports nothing itself. The upload is skipped when
 * mFileStatus is already above STATUS_UPLOAD_FAIL.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.LoginSDK;
import com.lorneza.login.data.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.vmail.proto.GVMailInfo;

import java.io.File;

public class SendGVoiceMailTask extends HttpBaseTask {
	private LoginMgr mLoginMgr = null;
	private long mGid = 0;
	private int mMyUid = 0;
	private String mNick = null;
	private int mDuration = 0;
	private String mFile = null;
	private int mFileSize = 0;
	private long mSStamp = 0;
	private long mLStamp = 0;
	private int mStatus = ProtoConst.MsgStatus.STATUS_SENDING;
	private long mVid = 0;
	private int mFileStatus = ProtoConst.FileStatus.STATUS_DEFAULT;
	/**
	 * Counts runs that pass the file check, incremented before each attempt; the offline path and
	 * the upload-failure path share this one counter.
	 */
	private int mRetries = 0;
	private String mTx = "";

	/**
	 * Retry delays in milliseconds, picked by getRetryDelay.
	 */
	private int[] retry_times = {10000, 20000, 30000, 60000, 120000, 120000};
	
	public SendGVoiceMailTask(LoginMgr mgr, long gid, int sender, String nick, int duration, String file, int size, int status,
			long sstamp, long lstamp, int fileStatus, String tx) {
		super("SendGVoiceMailTask");
		mLoginMgr = mgr;
		mGid = gid;
		mMyUid = sender;
		mNick = nick;
		mDuration = duration;
		mFile = file;
		mFileSize = size;
		mStatus = status;
		mSStamp = sstamp;
		mLStamp = lstamp;
		mFileStatus = fileStatus;
		mTx = tx;
	}
	
	public void run() {
		super.run();
		
		// Only .tpa paths go on; any other path is logged and dropped with no retry and no
		// listener call. mFile must not be null here.
		if (!mFile.endsWith(".tpa")) {
			ProtoLog.error("SendGVoiceMailTask.run, error file, not voice mail:" + mFile);
			return;
		}
		ProtoLog.log("SendGVoiceMailTask.run, status=" + mStatus + ", fileStatus=" + mFileStatus);
		mRetries++;
		int net = NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext());
		// Needs both a detected network and a logged-in session; otherwise the run falls to the
		// retry branch below.
		if ((net != ProtoConst.NetType.NET_NONE) && (mLoginMgr.getStatus() == LoginSDK.STATUS_LOGINED)) {
			// When logged in but mStatus is not STATUS_SENDING, the run ends doing nothing.
			if (mStatus == ProtoConst.MsgStatus.STATUS_SENDING) {
				// Statuses at or below STATUS_UPLOAD_FAIL mean the file still has to be uploaded;
				// higher ones skip straight to the group notice.
				if (mFileStatus <= ProtoConst.FileStatus.STATUS_UPLOAD_FAIL) {
					if (sendVoiceMail()) {
						sendNotify();
					}
					else  {
						// With mRetries already incremented, the first failed run re-posts after
						// 20000 ms, the second after 30000 ms, and the third reports
						// STATUS_UPLOAD_FAIL with code 1 and stops.
						if (mRetries <= 2) {
							ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
						}
						else {
							mLoginMgr.getSDK().getListener().onSendGVoiceMailRes(1, mMyUid, mGid, mVid, mFile, mDuration, mFileSize,
									mSStamp, mLStamp, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
						}
					}
				}
				else {
					sendNotify();
				}
			}
		}
		else {
			if (mRetries <= 2) {
				ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
			}
			else {
				mLoginMgr.getSDK().getListener().onSendGVoiceMailRes(1, mMyUid, mGid, mVid, mFile, mDuration, mFileSize,
						mSStamp, mLStamp, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
			}
		}
	}
	
	/**
	 * Posts a multipart form and, on rescode 0, stores the reply's vid in mVid and reports upload
	 * success with code 1 before returning true. An exception, a null body or a non-zero rescode
	 * returns false so run can retry.
	 */
	private boolean sendVoiceMail() {
		String tag_gid = "gid";
		String buf_gid = mGid + "\r\n";
		String tag_sender = "sender";
		String buf_sender = mMyUid + "\r\n";
		String tag_vlen = "vlen";
		String buf_vlen = mDuration + "\r\n";
		String tag_ts = "ts";
		// Stamp goes out as whole seconds, e.g. 5500 becomes "5\r\n"; every text field carries a
		// trailing CRLF.
		String buf_ts = ((int)(mSStamp / 1000)) + "\r\n";


		try {
			// Sets the library-wide keep-alive flag, which applies to every HttpRequest in the
			// process, not just this one.
			HttpRequest.keepAlive(true);
			HttpRequest req = HttpRequest.post("http://vmail.voicemail.example/vcgrpset.php");
			// The file part is written with empty content and send then streams the file's bytes
			// right after it, so they form that part's body; body() ends the request and reads the
			// reply.
			String rez = req.readTimeout(10000)
						.connectTimeout(5000)
					    .part(tag_gid, buf_gid)
					    .part(tag_sender, buf_sender)
					    .part(tag_vlen, buf_vlen)
					    .part(tag_ts, buf_ts)
					    
					    .part("file", mFile, "application/octet-stream", "")
					    .send(new File(mFile))
					    .body();
			if (rez != null) {
				JSONObjectWrapper obj = new JSONObjectWrapper(rez);
				if (obj.getInt("rescode") == 0) {
					// A non-numeric vid makes parseLong throw, which is caught below and counts as
					// a failed upload.
					mVid = Long.parseLong(obj.getString("vid"));
					ProtoLog.log("SendGVoiceMailTask.sendVoiceMail, result=" + rez + ", duration=" + mDuration + ", sstamp=" + mSStamp 
							+ ", lstamp" + mLStamp);
					mLoginMgr.getSDK().getListener().onSendGVoiceMailRes(1, mMyUid, mGid, mVid, mFile, mDuration, mFileSize,
									mSStamp, mLStamp, ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS);
					return true;
	
				}
			}
		}
		catch (Exception e) {
			ProtoLog.error("SendGVoiceMailTask.sendVoiceMail, exception=" + e.getMessage());
		}
		return false;
	}

	/**
	 * Builds the group mail record from the task fields and passes it to LoginMgr.sendPGroupVMail;
	 * sendTs is the current wall-clock time in ms.
	 */
	private void sendNotify() {
		GVMailInfo info = new GVMailInfo();
		info.gid = mGid;
		info.vid = mVid;
		info.sender = mMyUid;
		info.size = mFileSize;
		info.duration = mDuration;
		info.sstamp = mSStamp;
		info.lstamp = mLStamp;
		info.filename = mFile;
		info.nick = mNick;
		info.retries = 1;
		info.sendTs = System.currentTimeMillis();
		mLoginMgr.sendPGroupVMail(info);
	}
	
	private int getRetryDelay(int retry) {
		// Index retry below 2, else index 2: retry 1 gives 20000 ms, retry 2 or more gives 30000
		// ms.
		return (retry < 2) ? retry_times[retry] : retry_times[2];
	}
}
