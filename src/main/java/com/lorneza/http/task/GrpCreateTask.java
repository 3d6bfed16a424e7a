/*
 * Creates a group by posting its owner, type, name, member list, publish flag, position and texts
 * as a form to the server, then reports the outcome through the SDK listener's onGroupCreateRes.
 * The constructor replaces a null address or intro with an empty string. run builds the parameters
 * and tries the request up to three times. It reports the server's code with the new gid, 1 with
 * gid 0 after three failed attempts, or 100 when no network is detected.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.http.util.UriConvert;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class GrpCreateTask extends HttpBaseTask
{
	private HttpMgr mLoginMgr = null;
	
	private int mOwner = 0;
	private int[] mUids = null;
	private boolean mPublic =false;
	private int mLot = 0;
	private int mLat = 0;
	private String mAddr = null;
	private String mTags = null;
	private String mIntro = null;
	private int mType;
	private String mName;	
	
	public GrpCreateTask(HttpMgr loginMgr, int ow, int type, 
					String name, int[] uids, 
					boolean isPublic, int lat, int lot, String addr, 
					String tags, String intro
					)
	{
		super("GrpCreateTask");
		
		this.mLoginMgr = loginMgr;
		mOwner = ow;
		mType = type;
		mName = name;
		mUids = uids;
		mPublic =isPublic;
		mLat = lat;
		mLot = lot;
		mAddr = addr;
		mTags = tags;
		if(intro != null) {
			mIntro = intro;
		}
		if(mAddr == null) {
			mAddr = "";
		}
		if(mIntro == null) {
			mIntro = "";
		}
	}
	
	public void run()
	{
		super.run();
		
		ProtoLog.log("GrpCreateTask.run, name="+mName+", tag="+mTags+", intro="+mIntro);
		if(NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext())!=ProtoConst.NetType.NET_NONE)
		{
			// Member ids are joined with commas, so {5, 7, 9} becomes "5,7,9"; a null or empty
			// array leaves mems empty.
			String ul = "";
			{
				if(mUids != null && mUids.length > 0) {
					ul = Integer.toString(mUids[0]);
					for(int i=1; i<mUids.length; i++) {
						ul += "," + Integer.toString(mUids[i]);
					}
				}
			}
		
			int is_published = mPublic ? 1 : 0;
			// Position fields are kept as integers scaled by 10000, so mLat 1234567 is sent as
			// 123.4567.
			float lat = (float)(mLat)/(float)10000;
			float lot = (float)(mLot)/(float)10000;
			String url = "https://udb.service.example/gifcrt3.php";
			String urlParams = "ow="+mOwner+"&ty="+mType+
					"&nm="+encodeParam(mName)+
					"&mems="+ul+"&ctg="+is_published+
					"&lat="+lat+"&lot="+lot+"&addr="+encodeParam(mAddr)+
					"&tag="+(mTags == null ? "" : encodeParam(mTags));
			if(mIntro != null) {
				urlParams += "&intro="+encodeParam(mIntro);
			}
			
			ProtoLog.log("GrpCreateTask.run, url="+url+", urlParams="+urlParams);
			
			for(int i=0; i<3;i++) {
				try {
					HttpRequest.keepAlive(true);
					String result = HttpRequest.post(url).
									connectTimeout(5000).readTimeout(5000).
									send(urlParams).
									body();
					ProtoLog.log("GrpCreateTask.run, result="+result);
					JSONObjectWrapper obj = new JSONObjectWrapper(result);
					long gid = 0;
					// Server codes 200 and 0 both count as success and become 0; any other code is
					// passed on unchanged, with gid left at 0.
					int res = obj.getInt("rescode");
					if(res==200||res==0) {
						res = 0;
					}
					if(res==0) {
						gid = obj.getLong("gid");
					}					
					mLoginMgr.getSDK().getListener().onGroupCreateRes(res, gid, mName, mUids, mType, mLat, mLot, mAddr, mTags, mIntro);
					return;
				} catch(Exception e) {
					// Any failure in the request or the reply, including a missing rescode or gid,
					// falls through to the next attempt.
					ProtoLog.error("GrpCreateTask.run, exception="+e.getMessage());
				}
			}
			
			mLoginMgr.getSDK().getListener().onGroupCreateRes(1, 0, mName, mUids, mType, mLat, mLot, mAddr, mTags, mIntro);
		}
		else
		{
			mLoginMgr.getSDK().getListener().onGroupCreateRes(100, 0, mName, mUids, mType, mLat, mLot, mAddr, mTags, mIntro);
		}
	}
}
