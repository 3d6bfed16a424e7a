/*
 * Sends a buddy-invite request as a query string carrying both users' uids and nicknames plus a
 * source value, retrying up to three times. The reply is only logged, and no listener callback is
 * made whether the request succeeds or fails.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;

public class QRCodeAddBuddyByUidTask extends HttpBaseTask {

	private HttpMgr  mLoginMgr			= null;	
	private int      mMyUid             = 0;
	private int      mPeerUid           = 0;
	private String   mMyNick     		= null;
	private String   mPeerNick			= null;
	private int      mSource			= 0;
		
	public QRCodeAddBuddyByUidTask(HttpMgr loginMgr, int myuid, String mynick,
			int peeruid, String peernick, int from) {
		super("QRCodeAddBuddyByUidTask");
		mLoginMgr     = loginMgr;
		mMyUid        = myuid;
		mPeerUid      = peeruid;
		mMyNick       = mynick;
		mPeerNick     = peernick;
		mSource       = from;
	}

	@Override
	public void run() {
		super.run();

		// Nicknames go through encodeParam, while the numeric values are appended as plain decimal
		// text.
		String urladdr    = "https://api.accounts.example/inv.php?"
				     + "mu=" +mMyUid+"&mn="+encodeParam(mMyNick)+"&pu="+mPeerUid+"&pn="+encodeParam(mPeerNick)+"&fm="+mSource;		
		String uri = urladdr;
		ProtoLog.log("QRCodeAddBuddyByUidTask.run uri " + uri);
		
		for (int k=0; k<3; k++) {
			try {			
				String result = "";
				HttpRequest.keepAlive(true);
				result = HttpRequest.get(uri)
						.connectTimeout(5 * 1000)
						.readTimeout(5 * 1000)
						.body();
				ProtoLog.log("QRCodeAddBuddyByUidTask.run, result=" + result);
				// The first attempt that returns a body ends the loop. An exception moves on to
				// the next of the three tries, and after the third nothing further happens.
				break;
			} catch (Exception e) {
				ProtoLog.log("QRCodeAddBuddyByUidTask.run, e=" + e.toString());
			}				
		}		
	}

}
