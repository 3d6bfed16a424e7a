/*
 * Pulls bulletins newer than a given id for a user and parses the JSON array reply into
 * ProtoBulletinInfo objects. The list goes to the SDK listener with code 0. A request or parsing
 * exception gives code 1 and a null list instead, while a null body returns without any callback.
 */
package com.lorneza.http.task;

import com.lorneza.app.TopcallApplication;
import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBulletinTask extends HttpBaseTask 
{
	private HttpMgr mHttpMgr = null;
	private int       mId = 0;
	private int       mUid = 0;
	private int       mDebug = 1;
	
	public GetBulletinTask(HttpMgr httpMgr, int id, int uid,int build) 
	{
		super("GetBulletinTask");
		mHttpMgr = httpMgr;
		mId = id;
		mUid = uid;
		// Only BUILD_RELEASE sends debug=0; every other build value sends debug=1.
		if(build == TopcallApplication.BUILD_RELEASE){
			mDebug = 0;
		}else{
			mDebug = 1;
		}
	}
	@Override
	public void run() 
	{
		super.run();
		
		String url = "http://bulletin.messenger.example/pullbulletin.php?id=" + mId + "&u=" + mUid + "&debug="+mDebug;
		ProtoLog.log("GetBulletinTask.run, url=" + url);
		try 
		{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
			ProtoLog.log("GetBulletinTask.run, result=" + result);
			
			if (result != null)
			{
				ArrayList<ProtoBulletinInfo> list = new ArrayList<ProtoBulletinInfo>();
				
				JSONArray array = new JSONArray(result);
				if (array != null)
				{
					// A missing or mistyped field throws out of the loop, so one bad entry
					// discards the whole list and yields code 1.
					for (int i=0; i<array.length(); i++)
					{
						JSONObject obj = array.getJSONObject(i);
						ProtoBulletinInfo bulletin = new ProtoBulletinInfo();
						bulletin.id = obj.getInt("id");
						bulletin.type = obj.getInt("type");
						bulletin.ts = obj.getInt("ts");
						bulletin.descp = obj.getString("descp");
						// A description equal to the text "null", which is what getString yields
						// for a JSON null, becomes empty.
						if((bulletin.descp!=null)&&(bulletin.descp.equals("null"))){
							bulletin.descp = "";
						}
						bulletin.content = obj.getString("content");
						bulletin.inner_url = obj.getString("inner_url");
						bulletin.title = obj.getString("title");
						list.add(bulletin);
						ProtoLog.log("GetBulletinTask.run, id="+bulletin.id+", type="+bulletin.type+", ts="+bulletin.ts+", content="+bulletin.content);
					}
					// An empty array still reports success, with an empty list.
					mHttpMgr.getSDK().getListener().onGetBulletinRes(0, list);
					return;
				}
			}
			return;
		}
		catch (HttpRequest.HttpRequestException e) 
		{
			ProtoLog.error("GetBulletinTask.run, httpRequestException=" + e.getMessage()); 
		}
		catch (Exception e) 
		{
			ProtoLog.error("GetBulletinTask.run, exception=" + e.getMessage()); 
		} 
		 
		mHttpMgr.getSDK().getListener().onGetBulletinRes(1, null);
	}
}
