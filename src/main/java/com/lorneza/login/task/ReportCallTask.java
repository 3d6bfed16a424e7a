/*
 * Sends one call-quality report, covering inviter, invitee, start and stop times, rtt, play and
 * record sequence counters, two network values and loss rate, as a single POST. It does this only
 * when the device has some network connection. It makes one attempt with no retry, and failures
 * are only logged.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class ReportCallTask extends HttpBaseTask {
	private LoginMgr mLoginMgr = null;
	private int mInviter = 0;
	private int mInvitee = 0;
	private long mStart = 0;
	private long mStop = 0;
	private int mRtt = 0;
	private int mPlaySeq = 0;
	private int mRecordSeq = 0;
	private int mNet1 = 0;
	private int mNet2 = 0;
	private int mLossRate = 0;

	public ReportCallTask(LoginMgr mgr, int inviter, int invitee, long start, long stop, 
			int rtt, int play_seq, int record_seq, int net1, int net2, int lossrate) {
        super("ReportCallTask");
		mLoginMgr = mgr;
		mInviter = inviter;
		mInvitee = invitee;
		mStart = start;
		mStop = stop;
		mRtt = rtt;
		mPlaySeq= play_seq; 
		mRecordSeq = record_seq;
		mNet1 = net1;
		mNet2 = net2;
		mLossRate = lossrate;
	}

	public void run() {
		super.run();
		ProtoLog.log("ReportCallTask.run.");

		// With no network the report is dropped silently rather than queued.
		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) != ProtoConst.NetType.NET_NONE) {
			try {
				HttpRequest.keepAlive(true);
				// Calling body() completes the request and reads the response, which is then
				// discarded. Field order in the form matches the constructor's argument order.
				HttpRequest.post("https://udb.example/reportcall.php"). 
					    readTimeout(5000).connectTimeout(5000).
					    send("itr=" + mInviter + "&ite=" + mInvitee + 
					    "&s=" + mStart + "&e=" + mStop + "&r=" + mRtt + 
					    "&ps=" + mPlaySeq + "&rs=" + mRecordSeq + 
					    "&n1=" + mNet1 + "&n2=" + mNet2 + 
					    "&l=" + mLossRate).body();
			}
			catch (Exception e) {
				ProtoLog.error("ReportCallTask.run, e=" + e.getMessage());
			}
		}
	}
}
