/*
 * Posts the current user's answer to another user's group join request, sending the group id, its
 * own uid, the peer uid and the accept flag. It reports through onJoinGroupResSendRes with 0 for
 * success or 1 for failure, together with the peer and the group id. An offline check comes first,
 * then up to three attempts, and only exceptions lead to another attempt.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class SendJoinGroupResTask extends HttpBaseTask
{
	private HttpMgr mHttpMgr = null;
	private int mMyUid = 0;
	private int mPeer = 0;
	private int mAccept = 0;
	private long mGid = 0;
	
	/**
	 * accept is sent unchanged as the a parameter; this class gives its values no meaning.
	 */
	public SendJoinGroupResTask(HttpMgr lp, int myuid, int peer, int accept, long gid)
	{
		super("SendJoinGroupResTask");
		mHttpMgr = lp;
		mMyUid = myuid;
		mPeer = peer;
		mAccept = accept;
		mGid = gid;
	}

	@Override
	public void run()
	{
		super.run();

		String url = "https://api.example/grpres.php" ;
		String urlParams = "g=" + mGid 
			+ "&me=" + mMyUid 
			+ "&peer=" + mPeer 
			+ "&a=" + mAccept;
		ProtoLog.log("SendJoinGroupResTask.run" 
			+ ", url=" + url
			+ ", urlParams=" + urlParams);
		if (NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
		{
			mHttpMgr.getSDK().getListener().onJoinGroupResSendRes(1, 
				mPeer, mGid);
			return;
		}

		for(int i = 0; i < 3; i++)
		{
			try
			{
				HttpRequest.keepAlive(true);
				HttpRequest request = HttpRequest.post(url);
				request.connectTimeout(5000);
				request.readTimeout(5000);
				request.send(urlParams);
				String result = request.body();
				ProtoLog.log("SendJoinGroupResTask.run, result=" + result);
				if (result != null)
				{
					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					int rescode = obj.getInt("rescode");
					// A rescode of 0 is the only success. For example, rescode 1 reports failure
					// on the first attempt with no second try.
					if (rescode == 0)
					{
						mHttpMgr.getSDK().getListener().onJoinGroupResSendRes(0, 
							mPeer, mGid);
						return;
					}
				}
				mHttpMgr.getSDK().getListener().onJoinGroupResSendRes(1, 
					mPeer, mGid);
				return;
			}
			catch (Exception e)
			{
				ProtoLog.error("SendJoinGroupResTask.run, exception=" + e.getMessage());
				continue;
			}
		}
		// Reached only after three consecutive exceptions, such as three read timeouts.
		mHttpMgr.getSDK().getListener().onJoinGroupResSendRes(1, 
			mPeer, mGid);
	}
}
