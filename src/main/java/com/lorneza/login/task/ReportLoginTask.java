/*
 * Reports a login event (uid, version, timestamp, cost, OS, device, model, network, ISP) to the
 * server with one POST when a network is available. A URL carrying the same values in its query
 * string is built only for the log line. The actual data travels in the POST body, and any failure
 * is logged without retry.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class ReportLoginTask extends HttpBaseTask {
	private LoginMgr mLoginMgr = null;
	private int mUid = 0;
	private int mVer = 0;
	private long mStamp = 0;
	private int mCost = 0;
	/**
	 * Never changed after initialisation, so every report carries the Android OS code.
	 */
	private int mOS = ProtoConst.OS.ANDROID;
	private String mDevice = null;
	private String mModel = null;
	private int mNet = 0;
	private int mIsp = 0;

	public ReportLoginTask(LoginMgr mgr, int uid, int ver, long stamp, int cost,
			String device, String model, int net, int isp) {
        super("ReportLoginTask");
		mLoginMgr = mgr;
		mUid = uid;
		mVer = ver;
		mStamp = stamp;
		mCost = cost;
		mDevice = device;
		mModel = model;
		mNet = net;
		mIsp = isp;
	}

	public void run() {
		super.run();

		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) != ProtoConst.NetType.NET_NONE) {
			// This URL is only logged, and the request below sends the same parameters as a form
			// body to the bare endpoint.
			String url = "https://udb.example/reportlogin.php" + 
						 "?u=" + mUid + 
						 "&v=" + mVer + 
						 "&t=" + mStamp + 
						 "&c=" + mCost + 
						 "&os=" + mOS + 
						 "&d=" + mDevice +  
						 "&m=" + URLEncoder.encode(mModel) + 
						 "&n=" + mNet + 
						 "&s=" + mIsp;
						 
			ProtoLog.log("ReportLoginTask.run, url=" + url);
			try {
                String result = "";
                HttpRequest.keepAlive(true);
                // Must send the same fields as the logged URL. The model is URL-encoded in both
                // places, while the device string is concatenated as is.
                result = HttpRequest.post("https://udb.example/reportlogin.php"). 
                		 readTimeout(5000).connectTimeout(5000).
                		 send("u=" + mUid + 
                			  "&v=" + mVer + 
                			  "&t=" + mStamp + 
                			  "&c=" + mCost + 
                			  "&os=" + mOS + 
                			  "&d=" + mDevice +  
                			  "&m=" + URLEncoder.encode(mModel) + 
                			  "&n=" + mNet + 
                			  "&s=" + mIsp).body();
                ProtoLog.log("ReportLoginTask.run, result=" + result);
			}
			catch (Exception e) {
				ProtoLog.error("ReportLoginTask.run, e=" + e.getMessage());
			}
		}
	}
}
