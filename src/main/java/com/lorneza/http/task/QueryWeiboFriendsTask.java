/*
 * Pages through a Weibo user's friend list with the friendships/friends API, asking for 200
 * entries per request with the stored access token. run checks the network, then calls
 * queryFriends with a cursor and reads total_number and next_cursor from each page. It repeats
 * until the cursor runs out and logs each page body. queryFriends owns the per-page retry of up to
 * three attempts and returns null when all of them fail.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class QueryWeiboFriendsTask extends HttpBaseTask {
	public QueryWeiboFriendsTask(HttpMgr httpMgr, String token, int weiboUid, boolean fans, boolean follow) {
		super("QueryWeiboFriendsTask");
		mHttpMgr = httpMgr;
		mWeiboUid = weiboUid;
		mFans = fans;
		mFollow = follow;
		mToken = token;
	}
	
	@Override
	public void run() {
		super.run();
		if (NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {		
			ProtoLog.error("QueryWeiboFriendsTask.run, no network");
			return;
		}	
		boolean keepGoing = true;
		// Paging starts at cursor 0, the first page.
		int cursor = 0;
		while (keepGoing) {
			try {
				String result = queryFriends(cursor);
				JSONObjectWrapper root = new JSONObjectWrapper(result);
    			int total = root.getInt("total_number");
    			int next_cursor = root.getInt("next_cursor");
    			// Paging stops when the server returns cursor 0 or one at or past the total. For
    			// example, with total 450, next_cursor values 200, 400 and then 0 make three
    			// requests in all.
    			if ((next_cursor == 0) || (next_cursor >= total)) {
    				keepGoing = false;
    			} else {
    				cursor = next_cursor;
    			}
				ProtoLog.log("QueryWeiboFriendsTask.run, result=" + result);
			} catch (Exception e) {
				ProtoLog.log("QueryWeiboFriendsTask.run, exception = " + e.toString());
				break;
    		}			
		}
	}

	private String queryFriends(int cursor) {
	    // Three attempts. The first request that completes returns its body as is, without a check
	    // of status or content.
	    for (int i = 0;i < 3;i++) {
	    	try {
		        String url = "https://api.weibo.com/2/friendships/friends.json?source=YOUR_WEIBO_APP_KEY&access_token=" + mToken + "&uid=" + mWeiboUid + "&count=" + "200" + "&cursor=" + cursor;
		        ProtoLog.log("QueryWeiboFriendsTask.queryFriends, uid=" + mWeiboUid + ", cursor=" + cursor);
		        HttpRequest.keepAlive(true);
		        return HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
    		} catch (Exception e) {
    			ProtoLog.log("QueryWeiboFriendsTask.queryFriends, exception = " + e.toString());
    			continue;
    		}
    	}
	    // null means all three attempts threw.
	    return null;
	}

	private HttpMgr mHttpMgr = null;
	private int mWeiboUid = 0;
	private String mToken = null;
	private boolean mFans = false;
	private boolean mFollow = false;
}
