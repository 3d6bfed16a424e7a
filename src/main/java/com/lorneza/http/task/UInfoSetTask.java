/*
 * Updates one field of a user's profile with a GET. The query key is chosen from the MODIFY_ type
 * by urlSubStringFromType, and the value is the converted text. When offline, or on an HttpRequest
 * transport error, the URI goes to the listener's retry queue instead of being dropped. Only
 * nickname changes report back, through onMyNickUpdateSucceed with 0 for success and 1 for
 * failure; other types give no callback.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.http.util.UriConvert;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

public class UInfoSetTask extends HttpBaseTask
{
	/**
	 * Each constant selects one query key in urlSubStringFromType; for example, MODIFY_SEX (2)
	 * produces &g= and MODIFY_SIGN (8) produces &sg=.
	 */
	public static final int MODIFY_NICK 	= 0;
	public static final int MODIFY_MOBILE 	= 1;
	public static final int MODIFY_SEX 		= 2;
	public static final int MODIFY_AGE 		= 3;
	public static final int MODIFY_OFFLINE 	= 4;
	public static final int MODIFY_PORTRAIT = 5;
	public static final int MODIFY_CAREER   = 6;
	public static final int MODIFY_ADDRESS  = 7;
	public static final int MODIFY_SIGN     = 8;
	public static final int MODIFY_JIFEN	= 9;
	public static final int MODIFY_STATUS	= 10;
	public static final int MODIFY_IMAGE	= 11;
	public static final int MODIFY_ADD_BUDDY_SETTING = 12;
	
	private int mType = -1;
	private String mValue = null;
	private int mUid = 0;
	private HttpMgr mLoginMgr = null;
	
	public UInfoSetTask(HttpMgr lp, int uid, int type, String value)
	{
		super("UInfoSetTask");
		mLoginMgr = lp;
		mUid = uid;
		mType = type;
		mValue = value;
	}
		
	@Override
	public void run()
	{
		super.run();

		// The key and the value are joined straight after u; for uid 42 and type MODIFY_AGE the
		// URI begins uinfoset.php?u=42&ag= followed by the converted value.
		String uri = "https://api.example/uinfoset.php?u=" + mUid + urlSubStringFromType(mType)
				+ UriConvert.chineseToUtf8String(mValue);
		ProtoLog.log("UInfoSetTask.run uri " + uri);

		try 
		{
			// When offline, no request is made and no nickname callback fires; the retry queue
			// receives the full URI with empty parameters.
			if (NetMonitor.hasNetwork(this.mLoginMgr.getSDK().getContext()) == false)
				this.mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, uri, "");
			else
			{
				HttpRequest.keepAlive(true);
				String result = HttpRequest.get(uri).connectTimeout(5000)
						.readTimeout(5000).body();
				ProtoLog.log("UInfoSetTask.run, result=" + result);
	
				JSONObjectWrapper obj = new JSONObjectWrapper(result);
				int rescode = obj.getInt("rescode");
				//server return 200 when ok
				if (rescode == 200 || rescode == 0) 
				{
					if(mType == MODIFY_NICK)
						this.mLoginMgr.getSDK().getListener().onMyNickUpdateSucceed(0);
				}
				else if(mType == MODIFY_NICK)
					this.mLoginMgr.getSDK().getListener().onMyNickUpdateSucceed(1);
	
			}
		} 
		catch (HttpRequest.HttpRequestException e)
		{
			// A transport failure both reports a nickname failure and queues the URI, so a later
			// retry may succeed after the listener was already told it failed.
			ProtoLog.error("UInfoSetTask.run, exception=" + e.getMessage());
			ProtoLog.log("failed to update uinfo for uid=" + mUid + ", type=" + mType + ", value=" + mValue);
			if(mType == MODIFY_NICK)
				this.mLoginMgr.getSDK().getListener().onMyNickUpdateSucceed(1);
			
			this.mLoginMgr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, uri, "");
		}
		catch (Exception e) 
		{
			// Other exceptions, such as a body that cannot be parsed, report a nickname failure
			// but are not queued for retry.
			ProtoLog.error("UInfoSetTask.run, exception=" + e.getMessage());
			if(mType == MODIFY_NICK)
				this.mLoginMgr.getSDK().getListener().onMyNickUpdateSucceed(1);
		}
	}
	
	/**
	 * Maps a MODIFY_ type to its query key, including the leading ampersand and the equals sign. A
	 * type outside 0 to 12 leaves str as null.
	 */
	private String urlSubStringFromType(int modifyType)
	{
		String str = null;
		switch (modifyType)
		{
			case MODIFY_NICK:
				str = "&n=";
				break;
				
			case MODIFY_MOBILE:
				str = "&m=";
				break;
				
			case MODIFY_SEX:
				str = "&g=";
				break;
				
			case MODIFY_AGE:
				str = "&ag=";
				break;
				
			case MODIFY_OFFLINE:
				str = "&o=";
				break;
				
			case MODIFY_PORTRAIT:
				str = "&p=";
				break;
				
			case MODIFY_CAREER:
				str = "&c=";
				break;
				
			case MODIFY_ADDRESS:
				str = "&ar=";
				break;
				
			case MODIFY_SIGN:
				str = "&sg=";
				break;
				
			case MODIFY_JIFEN:
				str = "&j=";
				break;
				
			case MODIFY_STATUS:
				str = "&st=";
				break;
				
			case MODIFY_IMAGE:
				str = "&is=";
				break;
				
			case MODIFY_ADD_BUDDY_SETTING:
				str = "&vf=";
				break;
		}
		return str;
	}
}
