/*
 * Sends one GET carrying two uids, two nicknames and a source value, with up to three attempts.
 * The reply is only logged, and no result reaches the listener.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class NfcAddBuddyTask extends HttpBaseTask{

	private HttpMgr mLoginMgr = null;
	private int mMyUid = 0;
	private int mPeerUid = 0;
	private String mMyNick = null;
	private String mPeerNick = null;
	private int mSource = 0;
	
	public NfcAddBuddyTask(HttpMgr loginMgr, int myUid, String myNick, int peerUid, String peerNick, int source)
	{
		super("AddBuddyByUidTask");

		this.mLoginMgr = loginMgr;
		this.mMyUid = myUid;
		this.mPeerUid = peerUid;
		this.mMyNick = myNick;
		this.mPeerNick = peerNick;
		this.mSource = source;
	}
	
	@Override
	public void run()
	{
		super.run();

		// 昵称需要编码，避免特殊字符破坏参数
		String myNick = (mMyNick != null) ? URLEncoder.encode(mMyNick) : null;
		String peerNick = (mPeerNick != null) ? URLEncoder.encode(mPeerNick) : null;
		// A null nickname is written as the text null, because concatenating a null reference
		// yields that text.
		String uri = "https://udb.example/nfc.php?mu="+mMyUid+"&mn="+myNick+"&pu="+mPeerUid+"&pn="+peerNick+"&fm="+mSource;
		ProtoLog.log("AddBuddyByUidTask.run uri="+uri);
		
		for(int i = 0; i < 3; i++)
        {
			try 
			{
				HttpRequest.keepAlive(true);
				String result = HttpRequest.get(uri).connectTimeout(5 * 1000).readTimeout(5 * 1000).body();
	            ProtoLog.log("NfcAddBuddyTask.run, result="+result);
                
				// Any reply that arrives without an exception ends the retries, whatever its
				// content.
				break;
			}
			catch (Exception ex) 
			{
                ProtoLog.log("AddBuddyByUidTask.run, e=" + ex.toString());
            }
        }
	}	
}
