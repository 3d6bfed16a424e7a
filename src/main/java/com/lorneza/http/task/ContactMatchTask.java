/*
 * Sends a batch of mobile numbers for a user to the account server and turns the returned JSON
 * array into ProtoUInfo records of uid, passport and mobile. The query is built from the list in
 * order and the reply is parsed item by item. The collected list, empty or partial on failure,
 * goes to onMatchContactRes whether or not the request succeeded.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录匹配任务
 * 
 */
public class ContactMatchTask extends HttpBaseTask{
	private HttpMgr    mLoginMgr         = null;
	private int        mUid             = 0;
	private List<String>      mListAdd   = null;
	
	/**
	 * 构造函数
	 */
	public ContactMatchTask(HttpMgr loginMgr, int uid, List<String> listAdd) {
		super("MatchContactsTask");		
		
		mLoginMgr = loginMgr;
		mUid     = uid;
		mListAdd = listAdd;
	}
	
	@Override
	public void run() {
		
		super.run();
		
	    String uri = "https://accounts.example/udbgetbatch.php";
	    
		// Logged before the query is appended, so this line shows only the base URL; the full one
		// is logged below.
		ProtoLog.log("ContactMatchTask.run, url=" + uri);
		
	    uri += "?u="+ mUid;
	    
	    // mListAdd must be non-null since it is read outside the try, and an empty list sends only
	    // the uid. Example: uid 7 with two numbers gives ?u=7&ml=13900000000,13700000000, with the
	    // entries not encoded.
	    if(mListAdd.size() > 0){
	    	uri += "&ml=";
	    	for(int i=0;i < mListAdd.size(); i++){
	    		uri += mListAdd.get(i);
	    		if(i < (mListAdd.size() - 1)){
					uri += ",";
				}
	    	}
	    }
		
		ProtoLog.log("ContactMatchTask.run uri " + uri);
		
		ArrayList<ProtoUInfo> accountInfos = new ArrayList<ProtoUInfo>();
				
		try{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(uri).connectTimeout(5000).readTimeout(5000).body();
			ProtoLog.log("ContactMatchTask.run, result=" + result);
			
			// An exact "[]" body skips parsing and yields an empty list. Any other body that is
			// not a JSON array makes the JSONArray constructor throw into the catch.
			if(!result.equals("[]"))
			{
				JSONArray array = new JSONArray(result);
				
				if(array != null){
					
					for (int i = 0; i < array.length(); i++) {
						
						JSONObject object = array.getJSONObject(i);
						
						String mobile   = object.getString("mobile");
						String uid      = object.getString("uid");
						String passport = object.getString("passport");
						
						ProtoUInfo uInfo = new ProtoUInfo();
						
						// Integer.valueOf throws NumberFormatException for a non-numeric uid,
						// which ends the loop in the catch with earlier entries kept.
						uInfo.uid      = Integer.valueOf(uid);
						uInfo.passport = passport;
						uInfo.mobile   = mobile;	
						
						accountInfos.add(uInfo);
					}
				}
			}
		}catch (Exception e) {
			ProtoLog.log("ContactMatchTask.run. exception: " + e.toString());
		}
		
		mLoginMgr.getSDK().getListener().onMatchContactRes(accountInfos);
	}
}
