/*
 * Reports device and app details to a statistics endpoint with one GET. Its query string carries
 * the id, OS, device, device id, type, OS version and app version. The result and any errors are
 * only logged; there is no network check, retry or callback.
 */
package com.lorneza.http.task;

import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;

public class StatisticsTask extends HttpBaseTask
{
	private String mDeviceId;
	private String mDevice;
	private String mOs;
	private String mId;
	private int mType;
	private String mOsVer;
	private String mAppVer;
	
	/**
	 * No HttpMgr is taken, so this task has no way to reach the SDK listener.
	 */
	public StatisticsTask(String devId, String dev, String os, String id, int type, String osVer, String appVer)
	{
		super("StatisticsTask");

		mDeviceId = devId;
		mDevice = dev;
		mOs = os;
		mId = id;
		mType = type;
		mOsVer = osVer;
		mAppVer = appVer;
	}

	@Override
	public void run()
	{
		super.run();

		// mType is appended as a plain number under res, while each string field passes through
		// encodeParam.
		String url = "https://api.example/regstat.php?id=" + encodeParam(mId) + 
				"&os=" + encodeParam(mOs) + "&dev=" + encodeParam(mDevice) + "&dev_id=" + encodeParam(mDeviceId) + "&res=" + mType + 
				"&os_ver=" + encodeParam(mOsVer) + "&app_ver=" + encodeParam(mAppVer);

		try
		{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url).connectTimeout(5000)
				.readTimeout(5000).body();
			ProtoLog.log("StatisticsTask.run, result=" + result);
			//do nothing wether result is ok or not
		}
		catch (HttpRequest.HttpRequestException e)
		{
			ProtoLog.error("StatisticsTask.run, exception=" + e.getMessage());
		}
		catch (Exception e)
		{
			ProtoLog.error("StatisticsTask.run, exception=" + e.getMessage());
		}
	}

}
