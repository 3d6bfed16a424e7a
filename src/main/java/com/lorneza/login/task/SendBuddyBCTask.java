/*
 * Broadcasts a binary message from one user to their buddies through a push endpoint. The bytes
 * are Base64-encoded, URL-encoded and placed in a GET query string. It makes up to three attempts
 * and stops at the first request that completes without an exception. The server's reply is only
 * logged.
 */
package com.lorneza.login.task;

import android.util.Base64;

import com.lorneza.login.LoginMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class SendBuddyBCTask extends BaseTask {
	private LoginMgr mLoginMgr = null;
    private int mFrom = 0;
    private int mType = 0;
    private byte[] mBuffer = null;
	public SendBuddyBCTask(LoginMgr mgr, int from, int type, byte[] msg) {
        super("SendPeerTask");
		mLoginMgr = mgr;
        mFrom = from;
        mType = type;
        mBuffer = msg;
	}

    public void run() {
        super.run();
        // Base64.DEFAULT inserts line breaks into long output, which the following URL encoding
        // turns into escaped characters in the data parameter.
        String msg = Base64.encodeToString(mBuffer, Base64.DEFAULT);
        String uri = "https://push.example/bdybc.php?u=" + mFrom + "&mty=" + mType + "&data=" + URLEncoder.encode(msg);
        ProtoLog.log("SendBuddyBCTask.run uri " + uri);

        // Any response, whatever its content, counts as success and stops the loop, and only
        // exceptions trigger another attempt. Three failures end the task silently.
        for(int i = 0; i < 3; i ++) {
            try {
                String result = "";
                HttpRequest.keepAlive(true);
                result = HttpRequest.get(uri).
                        readTimeout(5000).connectTimeout(5000).body();
                ProtoLog.log("SendBuddyBCTask.run, result=" + result);
                break;
            } catch(Exception ex) {
                ProtoLog.error("SendBuddyBCTask.run, exception=" + ex.getMessage());
                continue;
            }
        }
    }
}
