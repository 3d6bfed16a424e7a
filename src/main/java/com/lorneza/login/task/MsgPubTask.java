/*
 * Publishes one message to a peer through the message box service. The message bytes are
 * Base64-encoded and sent in the query string of a GET request.
 */
package com.lorneza.login.task;

import android.util.Base64;

import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class MsgPubTask extends HttpBaseTask {

	private int mPeer = 0;
	private int mType = 0;
	private int mSeq = 0;
	private byte mBuffer[] = null;

	public MsgPubTask(int peer, int type, int seq, byte[] msg){
		super("SendMsgTask");
		mPeer = peer;
		mType = type;
		mSeq = seq;
		mBuffer = msg;
	}
	@Override
	public void run() {
		super.run();
        // Base64.DEFAULT may insert line breaks. URL encoding escapes them along with +, / and =.
        String base64 = Base64.encodeToString(mBuffer, Base64.DEFAULT);
		String url = "https://msgbox.example/pubmsg.php?";
		url += "u=" + mPeer;
		url += "&t=" + mType;
		url += "&s=" + mSeq;
		url += "&d=" + URLEncoder.encode(base64);
		ProtoLog.log("MsgPubTask.run uri " + url);
		// Makes up to three attempts. Any returned body ends the loop, because its content is not
		// checked.
		for (int i=0; i<3; i++) {
			try {
                HttpRequest.keepAlive(true);
                String result = HttpRequest.get(url).readTimeout(5000).connectTimeout(5000).body();
                ProtoLog.log( "MsgPubTask.run, result=" + result);
				break;
			} catch (Exception e) {
				ProtoLog.error("MsgPubTask.run, exception=" + e.getMessage());
			}
		}
	}
}
