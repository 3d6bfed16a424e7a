/*
 * Asks the server to remove peerUid from uid's buddies with one GET and passes the "peer" value
 * from the JSON reply to the listener's onBuddyDeleteRes. With no network, or when the request
 * itself fails, the URI goes to onHttpRetryAdd instead. Parse errors and other exceptions are only
 * logged, so no callback fires.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

public class DeleteBuddyTask extends HttpBaseTask {
	private HttpMgr mHttpMgr = null;
	private int mUid = 0;
	private int mPeerUid = 0;

	public DeleteBuddyTask(HttpMgr mgr, int uid, int peerUid) {
		super("DeleteBuddyTask");
		mHttpMgr = mgr;
		mUid = uid;
		mPeerUid = peerUid;
	}

	@Override
	public void run() {
		super.run();

		String uri = "https://udb.example/delfriend.php?u="
				+ mUid + "&p=" + mPeerUid;

		ProtoLog.log("DeleteBuddyTask.run uri " + uri);
		if (NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
		{
			mHttpMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, uri, "");
			return;
		}

		try {
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(uri)
					.connectTimeout(5000).readTimeout(5000).body();
			ProtoLog.log("DeleteBuddyTask.run, result=" + result);
			JSONObjectWrapper obj = new JSONObjectWrapper(result);
			// The value reported is the one the server returns, not mPeerUid.
			int peer = obj.getInt("peer");
			mHttpMgr.getSDK().getListener().onBuddyDeleteRes(peer);
		} catch (HttpRequest.HttpRequestException e) {
			ProtoLog.log("exception occured in DeleteBuddyTask, e: "
					+ e.toString());
			mHttpMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, uri, "");
		} catch (Exception e) {
			ProtoLog.log("exception occured in DeleteBuddyTask, e: "
					+ e.toString());
		}
	}
}
