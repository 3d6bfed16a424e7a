/*
 * Downloads the list of available rings as a JSON array and passes it to onGetRingListRes as an
 * array of ProtoRingInfo. run makes a single GET with 5-second timeouts. It maps a non-empty array
 * element by element and reports it with code 0.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoRingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingGetListTask extends HttpBaseTask {

	public RingGetListTask(HttpMgr loginMgr) {
		super("RingGetListTask");
		mHttpMgr = loginMgr;
	}

	@Override
	public void run() {
		super.run();
		String url = "http://media.service.example/pullringlist.php";
		ProtoLog.log("RingGetListTask.run uri " + url );
		try {
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();	
			// A null, empty or "[]" body skips the mapping, and control falls to the end of run
			// without a callback.
			if ((result != null && result.length() != 0) && !result.equalsIgnoreCase("[]")) {
				ProtoLog.log("RingGetListTask.run, result=" + result);
				JSONArray objects = new JSONArray(result);
				// The array is sized to the JSON array up front. An element whose fields fail to
				// parse keeps its slot, partly filled, and is still delivered.
				ProtoRingInfo rings[] = new ProtoRingInfo[objects.length()];			
				for (int i = 0;i < objects.length();i++) {
					JSONObject object = objects.getJSONObject(i);
					if (object != null) {
						try {
							rings[i] = new ProtoRingInfo();
							rings[i].id = object.getInt("id");
							rings[i].url = object.getString("url");
							// The ring's display name comes from the descp field.
							rings[i].name = object.getString("descp");
							rings[i].type = object.getInt("type");
						} catch (Exception e) {
							ProtoLog.error("RingGetListTask.run, ex=" + e.getMessage());
						}				    
					}
				}
				
				mHttpMgr.getSDK().getListener().onGetRingListRes(0, rings);
				return;
			}
		} catch (HttpRequest.HttpRequestException e) {
			ProtoLog.log("RingGetListTask.run, ex= " + e.toString());
		} catch (Exception e) {
			ProtoLog.log("RingGetListTask.run, ex: " + e.toString());
		}
	}

	private HttpMgr mHttpMgr = null;

}
