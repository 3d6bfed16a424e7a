/*
 * Looks up brand and OS information for a device model and device name with one GET and hands a
 * ProtoDevice to onQueryDeviceInfoRes. An empty reply, "[]" or any error produces no callback.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoDevice;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class QueryDeviceTask extends HttpBaseTask {
	private HttpMgr	mLoginMgr					= null;
	
	private String 						   mModel				 = null;
	private String                         mDevice               = null;

	public QueryDeviceTask(HttpMgr loginMgr, String model, String device) {
		super("QueryDeviceTask");
		mLoginMgr = loginMgr;
		mModel = model;
		mDevice  = device;
		
	}

	
	
	@Override
	public void run() {
		super.run();
		
		try {
			// String.valueOf turns a null model or device into the text "null" before URL
			// encoding, so encode never receives null. Spaces become "+", e.g. "Pixel 7" is sent
			// as "Pixel+7".
			String url = "https://api.accounts.example/devget.php?m=" + URLEncoder.encode(String.valueOf(mModel), "UTF-8")
					+ "&d=" + URLEncoder.encode(String.valueOf(mDevice), "UTF-8");
			ProtoLog.log("QueryDeviceTask.run, url=" + url);
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url)
					.connectTimeout(5 * 1000)
					.readTimeout(5 * 1000)
					.body();
			ProtoLog.log("QueryDeviceTask.run, result=" + result);

			if(null != result && 0 != result.length() && !result.equalsIgnoreCase("[]")) {
				ProtoDevice info = new ProtoDevice();
				JSONObjectWrapper jsonObj = new JSONObjectWrapper(result);
				
				info.brand = jsonObj.getString("brand");
				// Only brand and os are read, and the other ProtoDevice fields keep their
				// defaults.
				info.os = jsonObj.getInt("os");
							
				mLoginMgr.getSDK().getListener().onQueryDeviceInfoRes(info);
			}
				
		} catch (Exception e) {
			ProtoLog.error("QueryUInfoTask.run, exception=" + e.getMessage());
		}
	}

}
