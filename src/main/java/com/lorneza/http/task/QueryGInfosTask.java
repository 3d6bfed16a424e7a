/*
 * Fetches group details for a batch of group ids in one GET and delivers them to onQueryGInfosRes.
 * The ids are joined into a comma list, and the reply is an object whose values are per-group
 * objects. Each group becomes a ProtoGInfo with owner, member uids and properties taken from a map
 * keyed by numeric property ids. The request is tried up to three times: a parsed reply reports
 * code 0, and three failures report code 1 with a null list. An empty id list or no network ends
 * the task with no callback.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class QueryGInfosTask extends HttpBaseTask {

	private HttpMgr  mHttpMgr					= null;	
	private ArrayList<Long>       mGids         = null;
		
	public QueryGInfosTask(HttpMgr httpMgr, ArrayList<Long> gids) {
		super("QueryGInfosTask");
		mHttpMgr   = httpMgr;
		// The ids are copied, so later changes to the caller's list don't alter this request.
		mGids      = new ArrayList<Long>(gids);
	}

	@Override
	public void run() {
		super.run();
		
		int i = 0;
		
		if(mGids.size() == 0) {
			ProtoLog.error("QueryGInfosTask.run, uids==0.");
			return;
		}
		
		if(NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
			ProtoLog.error("QueryGInfosTask.run, no network");
			return;
		}
		
		// For example, ids [12, 34, 56] become "12,34,56"; the loop starts at 1 because the first
		// id takes no leading comma.
		String str = Long.toString(mGids.get(0));
		for (i=1; i<mGids.size();i++){
			str = str + "," + Long.toString(mGids.get(i));
		}
		
		for (i=0; i<3; i++) {
			try {
				String url = "https://api.accounts.example/gifgetbat.php?gl=" + str;
				ProtoLog.log("QueryGInfosTask.run, url=" + url);
				HttpRequest.keepAlive(true);
				String result = HttpRequest.get(url)
						.connectTimeout(5 * 1000)
						.readTimeout(5 * 1000)
						.body();
				ProtoLog.log("QueryGInfosTask.run, result=" + result);
				
				JSONObjectWrapper jsonObj = new JSONObjectWrapper(result);
				ArrayList<ProtoGInfo> list = new ArrayList<ProtoGInfo>();
				
				// The reply's keys carry no meaning here; each key only fetches its group object,
				// which holds its own gid.
				Iterator<?> sit = jsonObj.keys();
				while (sit.hasNext()) {
					try {
						String key = (String) sit.next();
						JSONObjectWrapper obj = jsonObj.getJsonObjectWrapper(key);
				
						ProtoGInfo info = new ProtoGInfo();
						info.gid     = obj.getLong("gid");
						info.owner   = obj.getInt("owner");
						JSONArray mems = obj.getJsonArray("members");
				    
				        // With no members array or an empty one, ulist is left at the ProtoGInfo
				        // default.
				        if(mems != null && mems.length() > 0) {
					        ProtoLog.log("QueryGInfosTask.run, mems.len=" + mems.length());
					        info.ulist = new int[mems.length()];
					        for (int j=0; j<mems.length(); j++) {
						       info.ulist[j] = mems.getInt(j);
					        }
				        } else {
				        	ProtoLog.error("QueryGInfosTask.run, members==null.");
				        }
				        JSONObjectWrapper prop =obj.getJsonObjectWrapper("prop");
						Iterator<?> gsit = prop.keys();
				        while (gsit.hasNext()) {
				    	    String k = (String) gsit.next();
				    	    // A non-numeric property key throws NumberFormatException, which the
				    	    // per-group catch does not handle, so the whole attempt fails and goes
				    	    // to the retry.
				    	    int kt = Integer.parseInt(k);
				    	    // property keys are numeric ids
				    	    switch(kt) {
					    	// Property ids with no matching case are skipped, and numeric
					    	// properties arrive as strings and are parsed with Integer.parseInt.
					    	case ProtoConst.GInfoProp.GPROP_TYPE:
					    		info.type=Integer.parseInt(prop.getString(k));
					    		break;
					    	case ProtoConst.GInfoProp.GPROP_NAME:
					    	   info.name=prop.getString(k);
					    		break;
					    	case ProtoConst.GInfoProp.GPROP_IMG_SEQ:
					    		info.imgSeq=Integer.parseInt(prop.getString(k));
					    		break;
					    	case ProtoConst.GInfoProp.GPROP_TAG:
					    		info.tags =prop.getString(k);
					    		break;
					    	case ProtoConst.GInfoProp.GPROP_LATITUDE:							    	
							    // info.type is set only by a type key seen earlier in this loop,
							    // so the coordinates are kept only when that key came first and
							    // marked the group public.
							    if (info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
								   // Coordinates are stored as integers scaled by 10000, e.g.
								   // "12.5" becomes 125000, and anything past four decimals is
								   // truncated by the int cast.
								   info.lat=(int)(10000.0f*Float.parseFloat(prop.getString(k)));
							    }
							    break;
					    	case ProtoConst.GInfoProp.GPROP_LONGITUDE:
					    		if (info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
							       info.lot=(int)(10000.0f*Float.parseFloat(prop.getString(k)));
						        }
							    break;
					    	case ProtoConst.GInfoProp.GPROP_ADDR:
					    		info.addr=prop.getString(k);
					    		break;
					    	case ProtoConst.GInfoProp.GPROP_INTRO:
					    		info.intro=prop.getString(k);
					    		break;
					    	case ProtoConst.GInfoProp.GPROP_BULLETIN:
					    		info.bulletin =prop.getString(k);
					    		break;
					    	case ProtoConst.GInfoProp.GPROP_AUTH_POLICY:
					    		info.auth=Integer.parseInt(prop.getString(k));
					    		break;
					    	}						        
				        }
				        list.add(info);
				    	        
				    } catch (JSONException e) {
						// A JSONException drops just this group, and parsing continues with the
						// next key.
						ProtoLog.error("QueryGInfosTask.run, json_ex=" + e.getMessage());
					}
				}

				// Code 0 is sent even when every group failed to parse and the list is empty.
				mHttpMgr.getSDK().getListener().onQueryGInfosRes(0, list);
			    return;					
			    } catch (Exception e) {
				ProtoLog.error("QueryGInfosTask.run, exception=" + e.getMessage());
				}				
		    }
		
		// Reached only after all three attempts threw.
		mHttpMgr.getSDK().getListener().onQueryGInfosRes(1, null);
	}

}
