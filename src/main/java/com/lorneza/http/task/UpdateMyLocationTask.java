/*
 * Sends the user's coordinates and address to a location endpoint as GET query parameters. The
 * reply and any exception are only logged, and no listener is told the outcome.
 */
package com.lorneza.http.task;

import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.UriConvert;
import com.lorneza.protobase.ProtoLog;

public class UpdateMyLocationTask extends HttpBaseTask {
	private double mLatitude;
	private double mLongitude;
	private String mAddress;
	private int mUid;
	
	public UpdateMyLocationTask(int uid, double latitude, double longitude, String addr){
		super("UpdateMyLocationTask");
		mUid = uid;
		mLatitude = latitude;
		mLongitude = longitude;
		mAddress = addr;
	}
	
	@Override
	public void run(){
		super.run();
		// Doubles are appended with Java's default formatting, so 31.25 stays 31.25 but 0.0001
		// appears as 1.0E-4; only the address is URL-encoded.
		String url = "https://udb.service.example/lbsset.php?u=" + mUid
				 + "&lat=" + mLatitude 
				 + "&lot=" + mLongitude
				 + "&a=" + UriConvert.chineseToUtf8String(mAddress);

		ProtoLog.log("UpdateMyLocationTask.run, url:" + url);
		try {
			HttpRequest.keepAlive(true);
			String resultTxt = HttpRequest.get(url)
										.connectTimeout(5000)
										.readTimeout(5000)
										.body();
			ProtoLog.log("UpdateMyLocationTask.run, result=" + resultTxt);
		} catch (Exception e) {
			ProtoLog.log("UpdateMyLocationTask.run, ex=" + e.toString());	
		}
	}
}
