/*
 * Requests one page of users in a city, sends the caller's own profile as JSON, and delivers the
 * parsed list to onQueryCityUsersRes. Paging uses two cursor values, csup and csdn, which are sent
 * with the request and replaced by the values in the reply, so each callback carries the cursors
 * for the next call. The request is tried up to three times. An empty "[]" reply counts as success
 * with no users, while three failed tries report code 1 with an empty list.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.http.util.UriConvert;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCityUserTask extends HttpBaseTask{

	private HttpMgr loginMgr = null;
	private int                  mUid               = 0;
	private int                  mCity              = 0;
	private int                  mCsup              = 0;
	private int                  mCsdn              = 0;
	private ProtoUInfo           mInfo              = null;
	private int                  mNum               = 0;
	private int                  mTryTimes          = 0;
	private boolean              mClearOldInfos     = false;
	
	public QueryCityUserTask(HttpMgr loginMgr, int uid, int cc,
			int csup, int csdn, ProtoUInfo info, int num) {
		super("QueryCityUserTask");
		this.loginMgr       = loginMgr;
		mUid                = uid;
		mCity               = cc;
		mCsdn               = csdn;
		mCsup               = csup;
		mInfo               = info;
		mNum                = num;
		// Both cursors at zero mark a first page or a refresh, so the callback tells the listener
		// to drop the city users it already holds; later pages append instead.
		if(csup == 0 && csdn == 0) {// from start/refresh. we remove the old infos
			mClearOldInfos = true;
		}
		
	}

	@Override
	public void run() {
		super.run();
		
		// With no network the task returns at once without calling the listener.
		if(NetMonitor.detectNetwork(loginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
			ProtoLog.error("QueryCityUserTask.run, no network");
			return;
		}
		JSONObject infoObj = new JSONObject();
		String dataJson = null;
		try {
			infoObj.put("nick", mInfo.nick);
			infoObj.put("status", mInfo.status);
			infoObj.put("sex", mInfo.sex);
			infoObj.put("age", mInfo.age);
			infoObj.put("addr", mInfo.address);
			infoObj.put("fileName", mInfo.fileName);
			dataJson = infoObj.toString();
		} catch (JSONException e) {
			ProtoLog.error("QueryCityUserTask.run, json_ex=" + e.getMessage());
		}
		// If building the JSON fails, the bare nickname is sent as the data value instead.
		if(dataJson == null && mInfo != null && mInfo.nick != null) {
			dataJson = mInfo.nick;
		}
		
		ProtoLog.log("QueryCityUserTask.run,JsonString=" + dataJson);
		dataJson = UriConvert.chineseToUtf8String(dataJson);
		
		String url = "http://nearby.finder.example/cityuser.php?u=" + mUid 
				    + "&cc=" + mCity + "&data=" + dataJson + "&csup=" + mCsup 
				    + "&csdn=" + mCsdn + "&num=" + mNum;
		
		for (int j=0; j<3; j++) {
			mTryTimes++;
			    try {
			    	ProtoLog.log("QueryCityUserTask.run, url=" + url);
			    	HttpRequest.keepAlive(true);
			    	// Each try posts the same parts with 8 s connect and read timeouts, and the
			    	// cursors sent are the current field values.
			    	String result = HttpRequest.post("http://nearby.finder.example/cityuser.php")
				       .connectTimeout(8 * 1000)
				       .readTimeout(8 * 1000)
				       .part("u"    ,Integer.valueOf(mUid))
				       .part("cc"   ,Integer.valueOf(mCity))
				       .part("data" ,dataJson)
				       .part("csup" ,Integer.valueOf(mCsup))
				       .part("csdn" ,Integer.valueOf(mCsdn))
				       .part("num"  ,Integer.valueOf(mNum))
				       .body();
			    	
			    	ProtoLog.log("QueryCityUserTask.run, result=" + result);
			    	
			    	ArrayList<ProtoUInfo> list = new ArrayList<ProtoUInfo>();
					// A null or literal "[]" body skips parsing and still reports success with an
					// empty list.
					if(result != null && !"[]".equals(result)) {
						// An unreadable reply throws out to the retry below, not into the empty list.
						JSONObjectWrapper jsonObj = new JSONObjectWrapper(result);
						try {
							String details = null;
							if(jsonObj != null) {
							  // The cursors are stored in the fields at once, so a later failure
							  // that reaches the retry sends these new values on the next try.
							  mCsup = jsonObj.getInt("csup");
							  mCsdn = jsonObj.getInt("csdn");
							  details = jsonObj.getString("uinfos");
							}
						       
							if(details != null && !"[]".equals(details)) {
							   // The uinfos value arrives as a string holding a JSON array, so it
							   // is parsed a second time here.
							   JSONArray jArray = new JSONArray(details);
							   if(jArray != null && jArray.length() > 0) {
								   for (int i = 0; i < jArray.length(); i++) {
									   JSONObject jsonOb = (JSONObject)jArray.get(i);
									   JSONObjectWrapper temp = new JSONObjectWrapper(jsonOb);
									   ProtoUInfo info = new ProtoUInfo();
									   info.uid = temp.getInt("uid");
									   // Each entry's data field holds that user's profile as text
									   // with the same keys this task sends, and it is passed
									   // through utf8ToChinese before parsing.
									   String tmp = UriConvert.utf8ToChinese(temp.getString("data"));
									   String detInfo = tmp;
									   try {
										   JSONObjectWrapper dataJobj = new JSONObjectWrapper(detInfo);
										   if(dataJobj != null) {
											   info.nick  = dataJobj.getString("nick");
											   info.status= dataJobj.getString("status");
											   info.sex   = dataJobj.getInt("sex");
											   info.age   = dataJobj.getInt("age");
											   info.address = dataJobj.getString("addr");
											   
											   // fileName is optional, so entries without it keep
											   // the ProtoUInfo default.
											   if(dataJobj.has("fileName")) {
												   info.fileName = dataJobj.getString("fileName");
											   } 
										   }
									   } catch(Exception ex) {
										   ProtoLog.error("QueryCityUserTask.run,data=" + detInfo + ", json_ex=" + ex.getMessage());
										   // When the profile text is not valid JSON, the whole
										   // text becomes the nickname, so the user still appears
										   // in the list.
										   info.nick = detInfo;
									   }
									   info.type = ProtoUInfo.TYPE_CITY_USER;
									   list.add(info);
								   }
							   }
							}
					    } catch(JSONException e) {
					    	// A JSONException here keeps the entries parsed so far and still
					    	// reports success; other exceptions go on to the retry.
					    	ProtoLog.error("QueryCityUserTask.run, json_ex=" + e.getMessage());
					    }
					}
					
					// Success always uses code 0 and passes the clear-old-infos flag set by the
					// constructor.
					loginMgr.getSDK().getListener().onQueryCityUsersRes(0, mUid, mCity, mCsup, mCsdn, 0, list, mClearOldInfos);
					return;					
				} catch (Exception e) {
					ProtoLog.error("QueryCityUserTask.run, exception=" + e.getMessage());
					// The first two failures retry, and the third reports code 1 with an empty
					// list and no clearing.
					if (j < 2) {
						continue;
					}
					ArrayList<ProtoUInfo> list = new ArrayList<ProtoUInfo>();
					loginMgr.getSDK().getListener().onQueryCityUsersRes(1, mUid, mCity, mCsup, mCsdn, 0, list, false);
					return;
				}
			}
			
			loginMgr.getSDK().getListener().onQueryCityUsersRes(1, mUid, mCity, mCsup, mCsdn, 0, null, false);
	}
}
