/*
 * Fetches the buddy recommendation list for a uid and timestamp over GET and passes it to the
 * listener as ProtoInviteInfo entries with status 1. The uid's own entry is dropped. Network
 * failures are retried up to three times within one run. There is no delayed repost, so failures
 * after a body arrives are only logged.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.data.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryRecommendTask extends HttpBaseTask {
	private LoginMgr mLoginMgr = null;
	private int mUid = 0;
	private long mStamp = 0;

	public QueryRecommendTask(LoginMgr mgr, int uid, long stamp) {
        super("QueryBuddyRecommendTask");
		mUid = uid;
		mLoginMgr = mgr;
		mStamp = stamp;
	}

	public void run() {
		super.run();

		String uri = "https://udb.example/recmmdget.php?u=" + mUid + "&ts=" + mStamp;
		ProtoLog.log("QueryBuddyRecommendTask.run. uri:" + uri);
		boolean needRetry = true;

		// Repeats only while no response body has been read, giving at most three fetches per run.
		for(int i = 0; i < 3 && needRetry; i ++) {
			try {
				String result = "";
				HttpRequest.keepAlive(true);
				result = HttpRequest.get(uri).
						 connectTimeout(8000).readTimeout(8000).body().trim();
				ProtoLog.log("QueryBuddyRecommendTask.run, result=" + result);

				// Cleared before parsing, so a parse or listener exception is logged once and the
				// loop ends.
				needRetry = false;
				if (result == null || result.length() == 0|| result.equals("[]")||result.equals("\r\n[]"))
					return;
				
				JSONObjectWrapper object = new JSONObjectWrapper(result);
				Iterator<?> keyIt = object.keys();
				ArrayList<ProtoInviteInfo> recommList = new ArrayList<ProtoInviteInfo>();

				while (keyIt.hasNext()) {
					String keyString = (String) keyIt.next();
					// Only the recommends key is read. Unlike the invite tasks, ts is stored
					// exactly as received, with no multiplication.
					if (keyString.compareTo("recommends")==0) {
						JSONArray recommends = object.getJsonArray(keyString);
						// Each entry is parsed in its own try, so one bad entry is skipped and the
						// remaining entries are still delivered to the listener.
						for (int j = 0; j < recommends.length(); j ++) {
							try {
							JSONObject inviInfoObj = (JSONObject)recommends.get(j);
							ProtoInviteInfo info = new ProtoInviteInfo();
							info.uid = inviInfoObj.getInt("uid");
							// If the server lists the querying user, that entry is logged and
							// skipped, and the rest of the entries are still processed.
							if (info.uid == mUid) {
							    ProtoLog.error("QueryBuddyRecommendTask.run, recommend myself uid:" + info.uid);
							    continue;
							}
							info.source = inviInfoObj.getInt("from");
							info.stamp = inviInfoObj.getInt("ts");
							info.nick = inviInfoObj.getString("nick");
							info.isnew = inviInfoObj.getInt("is_new");
							info.mobile = inviInfoObj.getString("mobile");
							info.status = 1;

							recommList.add(info);
							} catch (Exception e) {
								ProtoLog.error("QueryBuddyRecommendTask.run, skip bad recommend entry " + e.toString());
							}
						}
					}
				}

				// Invoked even with an empty list, once per successful fetch.
				mLoginMgr.getSDK().getListener().onBuddyRecommendList(recommList);
			} catch(Exception ex) {
				// Only logs. If no body was read yet the loop fetches again, and otherwise the run
				// ends without any repost.
				ProtoLog.log("exception in QueryBuddyRecommendTask " + ex.toString());
			}
		}
	}
}
