/*
 * Asks the nearby service to clear a user's city messages with a plain-HTTP GET carrying only the
 * uid. Nothing is reported to a listener on success. Offline devices and transport failures hand
 * the URL to onHttpRetryAdd for a later GET, while any other exception is only logged.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

/**
 * 清理周边消息任务
 */
public class ClearCityUserMessageTask extends HttpBaseTask {
	private HttpMgr mHttpMgr;

	private int mUid;
	
	/**
	 * 构造函数
	 */
	public ClearCityUserMessageTask(HttpMgr mgr, int uid) {
		super("ClearCityUserMessageTask");
		
		mHttpMgr = mgr;
		mUid     = uid;
	}
	
	@Override
	public void run() {
		super.run();
		
	    // This uses http, and the query holds only the uid, which is also what gets logged and
	    // retried.
	    String url = "http://nearby.example/cityusercln.php" + "?u=" + mUid;
	    
	    ProtoLog.log("ClearCityUserMessageTask.run, url= " + url);
	    
	    if (NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
	    	mHttpMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
			return;
		}
	    
	    try {
		
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
			ProtoLog.log("ClearCityUserMessageTask.run, result=" + result);
			
			// If reading the reply as JSON throws, the exception goes to the generic catch below
			// and no retry is queued.
			new JSONObjectWrapper(result).getInt("rescode");
		}catch (HttpRequest.HttpRequestException e){
			ProtoLog.log("ClearCityUserMessageTask.run,HttpRequestException e: " + e.toString());
			mHttpMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
		}catch (Exception e) {
			ProtoLog.log("ClearCityUserMessageTask.run, e: " + e.toString());
			/*什么都不做*/
		}
	}
}
