/*
 * Downloads the incoming and outgoing buddy invitations newer than a timestamp with a GET request,
 * converts them into ProtoInviteInfo lists, and hands both lists to the listener in one callback.
 * Each entry is parsed in its own try, so a bad entry is logged and dropped. Network failures are
 * retried up to three times in the loop. Any later failure, or the last network failure, reposts
 * the same instance with a delay of mRetry times 10 seconds, at most three times.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.data.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoWorker;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryInviteListTask extends HttpBaseTask {
	private LoginMgr mLoginMgr = null;
	private int mUid = 0;
	private long mStamp = 0;
	/**
	 * Survives across reposts of this instance, so the reschedule limit of three applies across
	 * all runs of the task.
	 */
	private int mRetry = 0;

	public QueryInviteListTask(LoginMgr mgr, int uid, long stamp) {
        super("QueryInviteListTask");
		mUid = uid;
		mLoginMgr = mgr;
		mStamp = stamp;
	}

	public void run() {
		super.run();

		// Parameters travel in the query string, and the request uses 8-second timeouts rather
		// than the 5 seconds used by the POST tasks.
		String uri = "https://udb.example/invget.php?u=" + mUid + "&its=" + mStamp;
		ProtoLog.log("QueryInviteListTask.run. uri:" + uri);
		boolean needRetry = true;

		for(int i = 0; i < 3 && needRetry; i ++) {
			try {
				String result = "";
				HttpRequest.keepAlive(true);
				result = HttpRequest.get(uri).
						 connectTimeout(8000).readTimeout(8000).body().trim();
				ProtoLog.log("QueryInviteListTask.run, result=" + result);

				// Set as soon as a body is read, so any exception after this point goes to the
				// reschedule branch rather than back around the loop.
				needRetry = false;
				if (result == null || result.length() == 0|| result.compareTo("[]")==0||result.compareTo("\r\n[]")==0)
					return;

				JSONObjectWrapper object = new JSONObjectWrapper(result);
				Iterator<?> keyIt = object.keys();
				// Both lists are created per attempt, so a fetch that fails and is retried never
				// carries entries over from an earlier attempt.
				ArrayList<ProtoInviteInfo> inviteIns = new ArrayList<ProtoInviteInfo>();
				ArrayList<ProtoInviteInfo> inviteOuts= new ArrayList<ProtoInviteInfo>();
				while (keyIt.hasNext()) {
					String keyString = (String) keyIt.next();
					if (keyString.compareTo("invin")==0) {
						JSONArray invin = object.getJsonArray(keyString);
						// A failure reading the array itself, rather than one entry, reaches the
						// outer catch and, since needRetry is already false, reposts the whole
						// task.
						for (int j = 0; j < invin.length(); j ++) {
							try {
								JSONObject inviInfoObj = (JSONObject)invin.get(j);
								JSONObjectWrapper inviInfoObjectWrapper = new JSONObjectWrapper(inviInfoObj);
								ProtoInviteInfo info = new ProtoInviteInfo();

								info.uid = inviInfoObjectWrapper.getInt("uid");
								info.source = inviInfoObjectWrapper.getInt("from");
								info.stamp = inviInfoObjectWrapper.getInt("ts");
                info.stamp *= 1000;// seconds to milliseconds
								info.nick = inviInfoObjectWrapper.getString("nick");
								info.isnew = inviInfoObjectWrapper.getInt("is_new");
								// The fixed status 4 marks entries from invin, while invout
								// entries get 3. Only invin entries also read msg.
								info.status = 4;
                                info.msg = inviInfoObjectWrapper.getString("msg");

								inviteIns.add(info);
							} catch (Exception ex) {
                ProtoLog.error("QueryInviteListTask.run, ex in invin, ex=" + ex.getMessage());
								continue;
							}
						}
					} else if (keyString.compareTo("invout")==0) {
						JSONArray invout = object.getJsonArray(keyString);
						for (int j = 0; j < invout.length(); j ++) {
							try {
								JSONObject inviInfoObj = (JSONObject)invout.get(j);
								JSONObjectWrapper inviInfoObjectWrapper = new JSONObjectWrapper(inviInfoObj);

								ProtoInviteInfo info = new ProtoInviteInfo();
								info.uid = inviInfoObjectWrapper.getInt("uid");
								info.source = inviInfoObjectWrapper.getInt("from");
								info.stamp = inviInfoObjectWrapper.getInt("ts");
                info.stamp *= 1000;// seconds to milliseconds
								info.nick = inviInfoObjectWrapper.getString("nick");
								info.isnew = inviInfoObjectWrapper.getInt("is_new");
								info.status = 3;

								inviteOuts.add(info);
							} catch (Exception ex) {
                ProtoLog.error("QueryInviteListTask.run, ex in invout, ex=" + ex.getMessage());
								continue;
							}
						}
					} else {
						continue;
					}
				}
				
				// Called even when both lists are empty, unlike the group-request task, so the
				// listener always learns the query completed.
				mLoginMgr.getSDK().getListener().onBuddyInviteListRes(inviteIns, inviteOuts);
			} catch(Exception ex) {
        ProtoLog.error("QueryInviteListTask.run, ex= " + ex.getMessage());
        // While no body has been received, the first two failures loop straight into another
        // fetch. For example, a third failure with i == 2 falls through, sets mRetry to 1, and
        // reposts after 10000 ms.
        if (needRetry && i < 2) {
          continue;
        }
        mRetry++;
        if( mRetry <= 3 ) {
          ProtoWorker.getInstance().post(this, mRetry * 10000);
        }
			}
		}
	}
}
