/*
 * Sends a one-to-one voice message: uploads the .tpa file over HTTP, then posts a PVoiceMailNotify
 * to mDestUid through the message box and a push notice through sendTransUp. run is re-posted to
 * ProtoLPWorker on failure, so one instance keeps mRetries and mVid across runs. The listener's
 * onSendVoiceMailRes gets code 1 on upload success or final failure and code 2 once the notice is
 * sent. The flow mirrors SendGVoiceMailTask except for the form fields, the id key in the reply
 * and the notify step.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginConst;
import com.lorneza.login.LoginMgr;
import com.lorneza.login.LoginSDK;
import com.lorneza.login.data.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.login.proto.PMsgItem;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.vmail.proto.P1v1PushNotify;
import com.lorneza.vmail.proto.PVoiceMailNotify;

import java.io.File;

public class SendVoiceMailTask extends HttpBaseTask {
	private LoginMgr mLoginMgr = null;
	private int mMyUid = 0;
	private String mNick = null;
	private int mDestUid = 0;
	private int mDuration = 0;
	private String mFile = null;
	private int mFileSize = 0;
	private long mSStamp = 0;
	private long mLStamp = 0;
	private int mStatus = ProtoConst.MsgStatus.STATUS_SENDING;
	private long mVid = 0;
	private int mFileStatus = ProtoConst.FileStatus.STATUS_DEFAULT;
	/**
	 * Incremented at the start of every run that passes the file check; offline runs and failed
	 * uploads share it.
	 */
	private int mRetries = 0;
	private String mTx = "";

	private int[] retry_times = { 10000, 20000, 30000, 60000, 120000, 120000 };

	public SendVoiceMailTask(LoginMgr mgr, int myUid, String nick, int destUid,
			int duration, String file, int size, int status, long sstamp,
			long lstamp, int fileStatus, String tx) {
		super("SendMessageTask");
		mLoginMgr = mgr;
		mMyUid = myUid;
		mNick = nick;
		mDestUid = destUid;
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

		// Non-.tpa paths end the task with no retry and no listener call; mFile must not be null.
		if (!mFile.endsWith(".tpa")) {
			ProtoLog.error("SendVoiceMailTask.run, error file, not voice mail:"
					+ mFile);
			return;
		}
		ProtoLog.log("SendVoiceMailTask.run, status=" + mStatus
				+ ", fileStatus=" + mFileStatus);
		mRetries++;
		int net = NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext());
		if ((net != ProtoConst.NetType.NET_NONE)
				&& (mLoginMgr.getStatus() == LoginSDK.STATUS_LOGINED)) {
			if (mStatus == ProtoConst.MsgStatus.STATUS_SENDING) {
				// At or below STATUS_UPLOAD_FAIL the file is uploaded first; above it only the
				// notice is sent.
				if (mFileStatus <= ProtoConst.FileStatus.STATUS_UPLOAD_FAIL) {
					if (sendVoiceMail()) {
						sendNotify();
					} else {
						// First failed run waits 20000 ms, the second 30000 ms, the third reports
						// STATUS_UPLOAD_FAIL with code 1 and stops.
						if (mRetries <= 2) {
							ProtoLPWorker.getInstance().post(this,
									getRetryDelay(mRetries));
						} else {
							mLoginMgr
									.getSDK()
									.getListener()
									.onSendVoiceMailRes(1, mDestUid, mFile,
											mDuration, mFileSize, mSStamp,
											mLStamp, mVid, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
						}
					}
				} else {
					sendNotify();
				}
			}
		} else {
			// Offline or logged out follows the same schedule and counter as a failed upload.
			if (mRetries <= 2) {
				ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
			} else {
				mLoginMgr.getSDK().getListener()
						.onSendVoiceMailRes(1, mDestUid, mFile, mDuration,
								mFileSize, mSStamp, mLStamp, mVid, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
			}
		}
	}

	/**
	 * Uploads the file with sender, receiver u, duration and a seconds-based ts as CRLF-terminated
	 * text parts; on rescode 0 it reads the numeric id into mVid and reports upload success with
	 * code 1. Exceptions, a null body or another rescode all yield false.
	 */
	private boolean sendVoiceMail() {
		String tag_sender = "sender";
		String buf_sender = mMyUid + "\r\n";
		String tag_u = "u";
		String buf_u = mDestUid + "\r\n";
		String tag_vlen = "vlen";
		String buf_vlen = mDuration + "\r\n";
		String tag_ts = "ts";
		String buf_ts = ((int) (mSStamp / 1000)) + "\r\n";

		try {
			// Sets the library-wide keep-alive flag, affecting every HttpRequest in the process.
			HttpRequest.keepAlive(true);
			HttpRequest req = HttpRequest
					.post("http://vmail.voicemail.example/vcset.php");
			String rez = req.readTimeout(10000)
					.connectTimeout(5000)
					.part(tag_u, buf_u).part(tag_sender, buf_sender)
					.part(tag_vlen, buf_vlen).part(tag_ts, buf_ts)

					.part("file", mFile, "application/octet-stream", "")
					.send(new File(mFile)).body();
			if (rez != null) {
				JSONObjectWrapper obj = new JSONObjectWrapper(rez);
				if (obj.getInt("rescode") == 0) {
					// The reply key here is "id", not "vid" as in the group upload; a parseLong
					// failure is caught below and returns false.
					mVid = Long.parseLong(obj.getString("id"));
					ProtoLog.log("SendVoiceMailTask.sendVoiceMail, result="
							+ rez + ", duration=" + mDuration + ", sstamp="
							+ mSStamp + ", lstamp" + mLStamp);
					mLoginMgr
							.getSDK()
							.getListener()
							.onSendVoiceMailRes(1, mDestUid, mFile, mDuration,
									mFileSize, mSStamp, mLStamp, mVid, ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS);
					return true;

				}
			}
		} catch (Exception e) {
			ProtoLog.error("SendVoiceMailTask.sendVoiceMail, exception="
					+ e.getMessage());
		}
		return false;
	}

	/**
	 * Builds the notice, registers it with the resender under a fresh seq, sends it to mDestUid's
	 * message box, reports code 2, then requests a push notice for the receiver.
	 */
	private void sendNotify() {
		ProtoLog.log("SendVoiceMailTask.sendNotify, vid=" + mVid + ", file = "
				+ mFile + ", size=" + mFileSize);
		// Keeps the part after the last '/', e.g. "/a/b/x.tpa" gives "x.tpa"; a path with no '/'
		// stays whole because lastIndexOf returns -1.
		String filename = mFile.substring(mFile.lastIndexOf("/") + 1);
		PVoiceMailNotify req = new PVoiceMailNotify();
		req.sender = mMyUid;
		req.receiver = mDestUid;
		req.type = 4;
		// Stamps go out as int seconds, e.g. 5500 becomes 5.
		req.sstamp = (int) (mSStamp / 1000);
		req.lstamp = (int) (mLStamp / 1000);
		req.size = mFileSize;
		req.duration = mDuration;
		req.filename = filename;
		// The id is carried twice: truncated to int in vid and in full in vid64.
		req.vid = (int) mVid;
		req.vid64 = mVid;
		req.tx = mTx;
		// Reads then advances the shared message sequence; the same seq keys the resender entry
		// and the msgbox send.
		int seq = mLoginMgr.getMsgSeq();
		mLoginMgr.setMsgSeq(seq + 1);
		byte[] buffer = req.marshall();
		mLoginMgr.getResender().addItem(seq, buffer, buffer.length, 3,
				604800000);
		mLoginMgr.sendMsgbox(mMyUid, mDestUid,
				PMsgItem.MSG_TYPE_VOICE_MAIL, seq, req.marshall());
		mLoginMgr
				.getSDK()
				.getListener()
				.onSendVoiceMailRes(2, mDestUid, mFile, mDuration, mFileSize,
						mSStamp, mLStamp, mVid, ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS);

		// The push notice carries only sender, receiver, nick and the voice type, and goes through
		// sendTransUp rather than the message box.
		P1v1PushNotify push_req = new P1v1PushNotify();
		push_req.sender = mMyUid;
		push_req.receiver = mDestUid;
		push_req.nick = mNick;
		push_req.type = LoginConst.IM_TYPE_VOICE;
		mLoginMgr.sendTransUp((short) 22,
				push_req.marshall());
	}

	private int getRetryDelay(int retry) {
		// retry 1 gives 20000 ms; 2 and above give 30000 ms.
		return (retry < 2) ? retry_times[retry] : retry_times[2];
	}
}
