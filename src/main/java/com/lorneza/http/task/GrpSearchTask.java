/*
 * Searches groups near a position, optionally by tag and page, by posting a form and turning the
 * reply into a list of ProtoGInfo handed to onGroupSearchRes. The reply is a JSON object whose
 * values each describe one group, each carrying gid, owner, usernum and a prop object keyed by
 * numeric property ids. An empty reply or "[]" is a successful empty list. Otherwise the result is
 * 0 with the list, 1 after three failed attempts or on a JSON error inside a group, or 100 with no
 * network.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class GrpSearchTask extends HttpBaseTask
{
	private HttpMgr mLoginMgr = null;
	private String mTags = null;
	private float mLat = 0, mLot = 0;
	private int mPageNum = 0;
	
	public GrpSearchTask(HttpMgr loginMgr, float lat, float lot, String tags, int pageNum)
	{
		super("GrpSearchTask");
		this.mLoginMgr = loginMgr;
		this.mTags = tags;
		this.mLat = lat;
		this.mLot = lot;
		this.mPageNum = pageNum;
	}
	
	public void run()
	{
		super.run();
		
		String url = "https://udb.service.example/gifsch.php";
		String urlParams = "lat="+mLat+"&lot="+mLot+"&pg="+mPageNum;
		// A null or empty tag is left out. The tag is UTF-8 URL-encoded, and if that encoding
		// fails the tag is dropped and the search runs without it.
		if(mTags!=null && !mTags.isEmpty())
		{
			try {
				urlParams = urlParams+"&tag="+URLEncoder.encode(mTags, "UTF-8");
			} catch(UnsupportedEncodingException e) {
				ProtoLog.error("GrpSearchTask.run, encoding exception="+e.getMessage());
			}
		}
		ProtoLog.log("GrpSearchTask.run, url="+url+", urlParams="+urlParams);
		if(NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext())!=ProtoConst.NetType.NET_NONE)
		{
			for(int i=0; i<3;i++) {
				try {
					HttpRequest.keepAlive(true);
					HttpRequest request = HttpRequest.post(url);
					request.connectTimeout(5000);
					request.readTimeout(5000);
					request = request.send(urlParams);
					String result = request.body();
					ProtoLog.log("GrpSearchTask.run, result="+result);
					// Empty text or "[]" is reported as success with an empty list rather than
					// parsed.
					if(result != null && result.length()!= 0 && !result.equals("[]")) {
						JSONObjectWrapper object = new JSONObjectWrapper(result);
						ArrayList<ProtoGInfo> ginfos = new ArrayList<ProtoGInfo>();
						
						@SuppressWarnings("unchecked")
						Iterator<String> keys = object.keys();
						while (keys.hasNext()) {
							// A JSONException in any group stops the whole search at once with
							// result 1 and no further attempt. Other exceptions, such as a prop
							// key or value failing Integer.parseInt, escape to the outer catch and
							// retry the whole request.
							try {
								String key = keys.next();
								JSONObjectWrapper obj = object.getJsonObjectWrapper(key);
								ProtoGInfo ginfo = new ProtoGInfo();
								ginfo.gid = obj.getLong("gid");
								ginfo.owner = obj.getInt("owner");
								ginfo.memberCnt = obj.getInt("usernum");
								
								JSONObjectWrapper prop = obj.getJsonObjectWrapper("prop");
								@SuppressWarnings("unchecked")
								Iterator<String> prop_keys = prop.keys();
								while(prop_keys.hasNext()) {
									String prop_key = prop_keys.next();
									// Prop keys are decimal ids matched against
									// ProtoConst.GInfoProp; ids not listed below are ignored.
									int prop_id = Integer.parseInt(prop_key);
									switch(prop_id) {
									case ProtoConst.GInfoProp.GPROP_TYPE:
										ginfo.type = Integer.parseInt(prop.getString(prop_key));
										break;
									case ProtoConst.GInfoProp.GPROP_NAME:
										ginfo.name = prop.getString(prop_key);
										break;
									case ProtoConst.GInfoProp.GPROP_IMG_SEQ:
										ginfo.imgSeq = Integer.parseInt(prop.getString(prop_key));
										break;
									case ProtoConst.GInfoProp.GPROP_TAG:
										ginfo.tags = prop.getString(prop_key);
										break;
									case ProtoConst.GInfoProp.GPROP_LATITUDE: {
											// Turns the text back into the integer scaled by 10000
											// used elsewhere, so "123.4567" gives about 1234567;
											// the cast truncates toward zero instead of rounding.
											int lat = (int)(Float.parseFloat(prop.getString(prop_key)) * 10000);
											ginfo.lat = lat;
										}
										break;
									case ProtoConst.GInfoProp.GPROP_LONGITUDE: {
											int lot = (int)(Float.parseFloat(prop.getString(prop_key)) * 10000);
											ginfo.lot = lot;	
										}
										break;
									case ProtoConst.GInfoProp.GPROP_ADDR:
										ginfo.addr = prop.getString(prop_key);
										break;
									case ProtoConst.GInfoProp.GPROP_INTRO:
										ginfo.intro = prop.getString(prop_key);
										break;
									case ProtoConst.GInfoProp.GPROP_BULLETIN:
										ginfo.bulletin = prop.getString(prop_key);
										break;
									case ProtoConst.GInfoProp.GPROP_AUTH_POLICY:
										ginfo.auth = Integer.parseInt(prop.getString(prop_key));
										break;
									default:
										break;
									}
								}
								ginfos.add(ginfo);
							} catch (JSONException ex) {
								ProtoLog.error("GrpSearchTask.run, json_ex="+ex.getMessage());
								mLoginMgr.getSDK().getListener().onGroupSearchRes(1, null);
								return;
							}
						}
						mLoginMgr.getSDK().getListener().onGroupSearchRes(0, ginfos);
					} else {
						mLoginMgr.getSDK().getListener().onGroupSearchRes(0, new ArrayList<ProtoGInfo>());
					}
					return;
				}  
				catch(Exception e) {
					ProtoLog.error("GrpSearchTask.run, exception="+e.getMessage());
				}
			}
			mLoginMgr.getSDK().getListener().onGroupSearchRes(1, null); 
		}
		else
		{
			//no active connection
			mLoginMgr.getSDK().getListener().onGroupSearchRes(100, null);
		}
	}
}
