/*
 * Looks up the device's city in two steps. run asks a user-database service for the public IP,
 * then getLocalCityTask queries a public IP geolocation service with it and logs the location
 * fields. With no network, or on an HttpRequestException, the URL of that step goes to the
 * listener's onHttpRetryAdd as a GET to retry later. Other exceptions are only logged. The
 * location only reaches the log; no listener receives it.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

public class GetLocalCityTask extends HttpBaseTask {
	private HttpMgr mLoginMgr = null;

	public GetLocalCityTask(HttpMgr loginMgr) {
		super("GetLocalCityTask");
		mLoginMgr = loginMgr;
	}

	@Override
	public void run() {
		super.run();

		String url = "https://udb.messenger.example/ip.php";
		ProtoLog.log("GetLocalIPTask.run url=" + url);
		// The retry entry carries an empty body, matching a plain GET.
		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
			mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
		} else {
			try {
				HttpRequest.keepAlive(true);
				String result = HttpRequest.get(url).readTimeout(5 * 1000).connectTimeout(5 * 1000).body();
				ProtoLog.log("GetLocalIPTask.run, result=" + result);
				JSONObjectWrapper objectIP = new JSONObjectWrapper(result);
				String ip = objectIP.getString("ip");
				// An empty ip skips the city lookup.
				if (ip.equals("")) {
					int rescode = objectIP.getInt("rescode");

				} else {
					getLocalCityTask(ip);
				}
			} catch (HttpRequest.HttpRequestException e) {
				mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
				ProtoLog.error("GetLocalIPTask.run,HttpRequestException e:" + e.toString());
			} catch (Exception e) {
				ProtoLog.error("GetLocalIPTask.run, e:" + e.toString());
			}
		}
	}

	/**
	 * Queries the geolocation service for ip; the reply nests the location under data, which is
	 * parsed a second time from that string.
	 */
	private void getLocalCityTask(String ip) {
		String url = new String("http://ip.taobao.com/service/getIpInfo.php?ip=" + ip);
		ProtoLog.log("GetLocalCityTask.run url=" + url);
		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
			mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
			ProtoLog.log("GetLocalCityTask.run,NET_NONE");
		} else {
			try {
				HttpRequest.keepAlive(true);
				String result = HttpRequest.get(url).readTimeout(5 * 1000).connectTimeout(5 * 1000).body();
				ProtoLog.log("GetLocalCityTask.run, result=" + result);
				JSONObjectWrapper objectWrapper = new JSONObjectWrapper(result);
				int code = objectWrapper.getInt("code");
				String data = objectWrapper.getString("data");
				JSONObjectWrapper object = new JSONObjectWrapper(data);
				String city = object.getString("city");
				// An empty city ends with a log line, and the other fields are not read.
				if (city.equals("")) {
					ProtoLog.log("GetLocalCityTask.run(),city=null;");
				} else {
					String country = object.getString("country");
					// The *_id reads keep no value; only the named fields reach the log line.
					object.getString("country_id");
					String area = object.getString("area");
					object.getInt("area_id");
					String region = object.getString("region");
					object.getInt("region_id");
					city = object.getString("city");
					object.getInt("city_id");
					String county = object.getString("county");
					object.getInt("county_id");
					String isp = object.getString("isp");
					object.getInt("isp_id");
					String queryIP = object.getString("ip");
					ProtoLog.log("GetLocalIPTask.run,getCity,country="+country+",area="+area+",region="+region+",city="+city+",county="+county+",isp"+isp+",ip="+queryIP);
				}
			} catch (HttpRequest.HttpRequestException e) {
				mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
				ProtoLog.error("GetLocalCityTask.run,HttpRequestException e:" + e.toString());
			} catch (Exception e) {
				ProtoLog.error("GetLocalCityTask.run, e:" + e.toString());
			}
		}
	}
}
