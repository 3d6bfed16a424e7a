/*
 * Searches for places near a latitude and longitude, turns the JSON array reply into ProtoLbzInfo
 * records and passes them to onLbzSearchRes. run makes up to three attempts with 8-second
 * timeouts. The first reply that parses as a JSON array ends the search with status 0, and three
 * attempts without one report status 1 with null.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLbzInfo;
import com.lorneza.protobase.ProtoLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LbzSearchTask extends HttpBaseTask{

	private HttpMgr mLoginMgr = null;
	private double mLat = 0;
	private double mLot = 0;
	private int mTryTimes = 0;
	
	public LbzSearchTask(HttpMgr mgr, double lat, double lot)
	{
		super("LbzSearchTask");
		
		this.mLoginMgr = mgr;
		this.mLat = lat;
		this.mLot = lot;
	}
	
	@Override
	public void run()
	{
		super.run();

        int ret = NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext());
        // With no network, the task only logs, and the listener gets no callback.
        if(ret == ProtoConst.NetType.NET_NONE)
        {
        	ProtoLog.error("LbzSearchTask.run, no network");
		}
		else
		{
            String url = "http://discovery.example/lbzsch.php?lat="+mLat+"&lot="+mLot;
            int i = 0;
            while(i < 3)
    		{
    			mTryTimes++;
    			i++;

			    try 
			    {
			        ProtoLog.log("LbzSearchTask.run, url="+url);
			        
					HttpRequest.keepAlive(true);
					String result = HttpRequest.get(url).connectTimeout(8 * 1000).readTimeout(8 * 1000).body();
					ProtoLog.log("LbzSearchTask.run, result="+result);
					
					// A null or empty body counts as a failed attempt, and the loop tries again.
					if((result != null) && (result.length() != 0))
					{
						try
				        {
							JSONArray users = new JSONArray(result);
							ProtoLbzInfo[] items = null;
							// An empty array leaves items null, and that null is still reported
							// with status 0.
							if((users != null) && (users.length() > 0))
							{
								items = new ProtoLbzInfo[users.length()];
					            for (int j = 0; j < users.length(); j++) 
					            { 
					            	JSONObject obj = (JSONObject)users.get(j);
					            	ProtoLbzInfo item = new ProtoLbzInfo();
					            	// lid and cat are required, so a record missing either one
					            	// throws, and the whole attempt is retried. The other fields
					            	// fall back to 0 or an empty string.
					            	item.lid = obj.getLong("lid");
					            	item.cat = obj.getInt("cat");
					            	item.status = obj.optInt("status");
					            	item.name = obj.optString("name");
					            	item.addr = obj.optString("addr");
					            	item.menu = obj.optString("menu");
					
					            	items[j]=item;
					            }
							}
							
				        	mLoginMgr.getSDK().getListener().onLbzSearchRes(0, items);
				        	return;
				        }
				        catch(JSONException ex)
				        {
				        	ProtoLog.error("LbzSearchTask.run, json_ex="+ex.getMessage());
				        }
					}
			    }
				catch(Exception e)
				{
					ProtoLog.error("LbzSearchTask.run, exception="+e.getMessage());
				}
    		}
    		// Execution gets here only after three attempts, because a successful parse returns
    		// early.
    		if(i >= 3)
    		{
        		mLoginMgr.getSDK().getListener().onLbzSearchRes(1, null);
    		}
		}
	}
}
