/*
 * Sends a request to join a group by posting the group id, the user id, the message and the
 * nickname. The outcome goes to the SDK listener's onJoinGroupReqSendRes, with 0 for success and 1
 * for failure. The group name is never sent; it is only handed back to the listener along with the
 * other inputs. With no network it reports failure at once and makes no request.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class SendJoinGroupReqTask extends HttpBaseTask
{
	private HttpMgr mHttpMgr = null;
	private int mUid = 0;
	private long mGid = 0;
	private String mMsg = "";
	private String mNick = "";
	private String mGname = "";
	
	/**
	 * Null message, nickname or group name are replaced by empty strings, so the request and the
	 * listener never see null for them.
	 */
	public SendJoinGroupReqTask(HttpMgr lp, int uid, long gid, String msg, String nick, String gname)
	{
		super("SendJoinGroupReqTask");
		mHttpMgr = lp;
		mUid = uid;
		mGid = gid;
		if (msg != null)
			this.mMsg = msg;
		if (nick != null)
			this.mNick = nick;
		if (gname != null)
			this.mGname = gname;
	}

	@Override
	public void run()
	{
		super.run();

		String url = "https://api.example/grpreq.php" ;
		String urlParams = "g=" + mGid 
			+ "&u=" + mUid 
			+ "&msg=" + encodeParam(mMsg) 
			+ "&nk=" + encodeParam(mNick);
		ProtoLog.log("SendJoinGroupReqTask.run" 
			+ ", url=" + url
			+ ", urlParams=" + urlParams);

		// The network is checked before any connection is built, so an offline device gets the
		// failure callback at once instead of waiting on 5000 ms timeouts.
		if (NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
		{
			mHttpMgr.getSDK().getListener().onJoinGroupReqSendRes(1, 
				mUid, mGid, mMsg, mNick, mGname);
			return;
		}

		// Only an exception moves on to the next of the three attempts. A null body, or a parsed
		// response whose rescode is not 0, ends the loop with a failure and is not retried.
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
				ProtoLog.log("SendJoinGroupReqTask.run, result=" + result);
				if (result != null)
				{
					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					int rescode = obj.getInt("rescode");
					if (rescode == 0)
					{
						mHttpMgr.getSDK().getListener().onJoinGroupReqSendRes(0, 
							mUid, mGid, mMsg, mNick, mGname);
						return;
					}
				}
				mHttpMgr.getSDK().getListener().onJoinGroupReqSendRes(1, 
					mUid, mGid, mMsg, mNick, mGname);
				return;
			}
			catch (Exception e)
			{
				ProtoLog.error("SendJoinGroupReqTask.run, exception=" + e.getMessage());
				continue;
			}
		}
		
		// Reached only when all three attempts threw, for example three connect timeouts in a row.
		mHttpMgr.getSDK().getListener().onJoinGroupReqSendRes(1, 
			mUid, mGid, mMsg, mNick, mGname);
	}
}
