/*
 * Searches for users whose mobile number or passport matches a filter string and reports the
 * matches through onUInfoSearchRes. When offline, run sends code 100 and a null list. Otherwise it
 * resolves the filter to a uid twice through the udbget endpoint, once as a mobile number and once
 * as a passport, and fetches a short profile for each non-zero uid with queryUInfo. Matches are
 * tagged with source 2 for mobile and 3 for passport, so the list holds at most two entries,
 * possibly for the same user. The field mRes carries the result code from the lookups to the final
 * callback.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.lorneza.http.util.CommonUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchUInfoTask extends HttpBaseTask
{
    
    private HttpMgr  mLoginMgr = null;
    private int mUid = 0;
    private String mFilter = null;
    /**
     * Collects matches from both lookups, mobile first, then passport.
     */
    private ArrayList<ProtoUInfo> mUInfos = new ArrayList<ProtoUInfo>();
    /**
     * Starts at -1 so getUidByPassport can tell that no success has been recorded. The listener
     * receives -1 if neither lookup parsed a res field.
     */
    private int mRes = -1;
    public SearchUInfoTask(HttpMgr loginMgr, int uid, String filter)
    {
        super("SearchUInfoTask");
        mLoginMgr = loginMgr;
        mUid = uid;
        mFilter = filter;
    }

    @Override
    public void run()
    {
        super.run();
        ProtoLog.log("SearchUInfoTask.run.");

        if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
        {
            mLoginMgr.getSDK().getListener().onUInfoSearchRes(100, mUid, null,mFilter);
            return;
        }
        
    	// Both lookups always run, even when the mobile lookup already found a uid.
    	int uid = getUidByMobile(mFilter);
    	ProtoUInfo uinfo = null;
		if (uid != 0) {
			uinfo = queryUInfo(uid);
			if (uinfo != null) {
				uinfo.source = 2;
				mUInfos.add(uinfo);
			}
		}
		uid = getUidByPassport(mFilter);
    	if (uid != 0) { 	
			uinfo = queryUInfo(uid);
			if (uinfo != null) {
				uinfo.source = 3;
				mUInfos.add(uinfo);
			}
    	}
		mLoginMgr.getSDK().getListener().onUInfoSearchRes(mRes, mUid, mUInfos, mFilter);
		
    }
    
    private int getUidByMobile(String mobile)
    {
    	int uid = 0;
        // String.valueOf turns a null filter into the text "null" before trimming, so no exception
        // is raised here.
        String url = "https://users.service.example/udbget.php?m=" + encodeParam(CommonUtils.trimSpace(String.valueOf(mobile)));
        url = CommonUtils.trimSpace(url);
        ProtoLog.log("SearchUInfoTask.getUidByMobile, url:"+ url);
        
            // This lookup makes a single attempt, unlike the passport lookup. A failure before uid
            // is read leaves uid at 0 and mRes unchanged.
            try {
            	HttpRequest.keepAlive(true);
                String result = HttpRequest.get(url).connectTimeout(8000).readTimeout(8000).body();
                ProtoLog.log("SearchUInfoTask.getUidByMobile, result="+ result);              
                JSONObjectWrapper obj = new JSONObjectWrapper(result);                 
                uid = obj.getInt("uid");                
                // After the next line, mRes is 0 when the server sent either 0 or 200. Any other
                // value is kept as is.
                mRes = obj.getInt("res");
                // the server reports success as either 0 or 200
                if(mRes== 200 || mRes==0) mRes = 0;
            } catch (Exception e) {
                ProtoLog.error("SearchUInfoTask.getUidByMobile, exception=" + e.getMessage());
            }
            
        return uid;
    }

    private int getUidByPassport(String passport)
    {
        String url = "https://users.service.example/udbget.php?p=" + encodeParam(CommonUtils.trimSpace(String.valueOf(passport)));
        int uid = 0;
        url = CommonUtils.trimSpace(url);
        ProtoLog.log("SearchUInfoTask.getUidByPassport, url:"+ url);
        for (int i = 0; i < 3; i++)
        {
            try {
            	HttpRequest.keepAlive(true);
                String result = HttpRequest.get(url).connectTimeout(8000).readTimeout(8000).body();
                ProtoLog.log("SearchUInfoTask.getUidByPassport, result="+ result);                
                JSONObjectWrapper obj = new JSONObjectWrapper(result);                 
                uid = obj.getInt("uid"); 
                	// mRes is taken from this lookup only when the mobile lookup did not already
                	// record success, so a success from either lookup gives 0 in the callback.
                	// Here only 200 is mapped, since a plain 0 needs no mapping.
                	if(mRes!=0) {
        				mRes = obj.getInt("res");
        				if(mRes== 200) mRes = 0;
        			}
                // Returns after the first parsed response, even if uid is 0. Only exceptions cause
                // another of the three attempts.
                return uid; 
            } catch (Exception e) {
                ProtoLog.error("SearchUInfoTask.getUidByPassport, ioexception=" + e.getMessage());
                continue;
            }           
        }  
        // 0 covers both "not found" and "all three attempts failed". run treats them alike and
        // skips the profile query.
        return 0;
    }
    
    /**
     * Reads one short profile for uid with mUid as the requester, taking only the first key of the
     * response. It returns null on an empty object or any exception, and run then leaves that
     * match out. It fills fewer fields than the other profile queries: uid, sex, jifen, nick,
     * mobile, address and status.
     */
    private ProtoUInfo queryUInfo(int uid)
    {
    	String uri = "https://users.service.example/uinfoget.php?u=" + mUid + "&ul=" + uid;
        try {     
        	HttpRequest.keepAlive(true);
            String result = HttpRequest.get(uri).connectTimeout(8000).readTimeout(8000).body();
            ProtoLog.log("SearchUInfoTask.queryUInfo.run, result=" + result);
            JSONObjectWrapper object = new JSONObjectWrapper(result);
            Iterator<?> keys = object.keys();
            if (keys.hasNext())
            {
                String key = (String)keys.next();
                JSONObjectWrapper obj = object.getJsonObjectWrapper(key);
                ProtoUInfo uinfo = new ProtoUInfo();
                uinfo.uid = obj.getInt("uid");
                uinfo.sex = obj.getInt("gender");
                uinfo.jifen = obj.getInt("jifen");
                uinfo.nick = obj.getString("nick");
                uinfo.mobile = obj.getString("mobile");
                uinfo.address = obj.getString("addr");
                uinfo.status = obj.getString("status");
                return uinfo;
            }
        }
        catch (Exception e)
        {
            ProtoLog.error("SearchUInfoTask.queryUInfo, exception=" + e.getMessage());
        }
        return null;
    }
}
