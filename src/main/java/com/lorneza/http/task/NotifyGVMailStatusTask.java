/*
 * Marks a set of ids as read for one user by posting them as a comma-joined list, with up to three
 * tries. The reply is only logged; no listener is told.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class NotifyGVMailStatusTask extends HttpBaseTask {
	
	private HttpMgr mMgr = null;
	private int mUid = 0;
	private ArrayList<Long> mVids = new ArrayList<Long>();
	
	public NotifyGVMailStatusTask(HttpMgr mgr, long vid, int uid) {
		super("NotifyGVMailStatusTask");
		mMgr = mgr;
		mUid = uid;
		mVids.add(vid);
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, so it must be non-null and should stay unchanged
	 * until run builds the request.
	 */
	public NotifyGVMailStatusTask(HttpMgr mgr, ArrayList<Long> vids, int uid) {
		super("NotifyGVMailStatusTask");
		mMgr = mgr;
		mUid = uid;
		mVids = vids;
	}
	
	@Override
	public void run() {
		super.run();
		if(mVids.size() == 0) {
			return;
		}
		
		String url = "http://vmail.example/vcgrpmkread.php";
		
		// Ids [11, 12] with uid 3 give the body ids=11,12&u=3, with no comma after the last id.
		String vids = "ids=";
		for(int i = 0 ; i < mVids.size() ; ++i) {
			if(i != mVids.size() - 1) {
				vids += (mVids.get(i) + ",");
			} else {
				vids += (mVids.get(i));
			}
		}
		vids += ("&u=" + mUid);
		
		ProtoLog.log("NotifyGVMailStatusTask.run, url=" + url + "?" + vids);
		String result = null;
		// up to 3 attempts
		for(int i = 0 ; i < 3 ; ++i) {
			try {
				HttpRequest.keepAlive(true);
				
				result = HttpRequest.post(url)
						.connectTimeout(5000)
						.readTimeout(5000)
						.send(vids).body();
				ProtoLog.log("NotifyGVMailStatusTask.run, result=" + result);
				// The first body read without an exception ends the retries. If all three attempts
				// throw, only the errors are logged.
				break;
			} catch (HttpRequest.HttpRequestException e) {
				ProtoLog.error("NotifyGVMailStatusTask.run, exception=" + e.getMessage());
			} catch (Exception e) {
				ProtoLog.error("NotifyGVMailStatusTask.run, exception=" + e.getMessage());
			}
		}

	}
}
