/*
 * Sends one contact-list change for a user as a single GET. run joins the add and delete lists
 * into the query, checks connectivity and makes up to three attempts; the response body is only
 * logged. With no network, or when the third attempt fails with an HttpRequestException, the URI
 * goes to the listener's onHttpRetryAdd as a GET so it can be replayed later.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

import java.util.List;

public class ContactUploadTask extends HttpBaseTask {
	private HttpMgr mLoginMgr = null;
	private int mUid = 0;
	private List<String> mListAdd = null;
	private List<String> mListDel = null;

	public ContactUploadTask(HttpMgr mgr, int uid, List<String> listAdd,
			List<String> listDel) {
		super("ContactUploadTask");
		mLoginMgr = mgr;
		mUid = uid;
		mListAdd = listAdd;
		mListDel = listDel;
	}

	@Override
	public void run() {
		super.run();

		// Both lists must be non-null; when both are empty no request is made.
		if (mListAdd.size() == 0 && mListDel.size() == 0) {
			ProtoLog.error("UploadContactTask, adds&dels==0.");
			return;
		}

		String uri = "https://udb.example/contactlist.php?u="
				+ mUid;

		// Each non-empty list becomes one comma-joined parameter, e.g. adds ["a","b"] and no
		// deletes give "&ca=a,b" with no "&cd" part.
		if (mListAdd.size() > 0) {
			uri += "&ca=";

			for (int i = 0; i < mListAdd.size(); i++) {
				uri += mListAdd.get(i);

				if (i < mListAdd.size() - 1) {
					uri += ",";
				}
			}
		}

		if (mListDel.size() > 0) {
			uri += "&cd=";

			for (int i = 0; i < mListDel.size(); i++) {
				uri += mListDel.get(i);

				if (i < mListDel.size() - 1) {
					uri += ",";
				}
			}
		}

		ProtoLog.log("UploadContactTask.run uri " + uri);
		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
		{
			mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, uri, "");
			return;
		}

		// A successful body breaks out of the loop; any other exception type is only logged and
		// the loop tries again at once.
		for (int i = 0; i < 3; i++) {
			try {
				HttpRequest.keepAlive(true);
				String result = HttpRequest.get(uri)
						.connectTimeout(5000).readTimeout(5000).body();
				ProtoLog.log("UploadContactTask.run, result=" + result);
				break;
			} catch (HttpRequest.HttpRequestException e) {
				ProtoLog.log("exception in UploadContactTask. exception: "
						+ e.toString());
				// Only the third failed attempt queues the URI for a later retry.
				if (i == 2) {
					mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, uri, "");
				}
			} catch (Exception e) {
				ProtoLog.log("exception in UploadContactTask. exception: "
						+ e.toString());
			}
		}
	}
}
