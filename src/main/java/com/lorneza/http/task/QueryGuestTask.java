/*
 * Fetches user profiles for one or more uids from the user-info endpoint and reports them through
 * the SDK listener's onQueryGuestRes. A constructor stores the manager, the requesting uid and the
 * target uids. run then checks the list and the network, joins the uids into one comma-separated
 * query parameter and makes up to three attempts. The first attempt that parses completely sends
 * code 0 with the list. If all three attempts throw, code 1 with null is sent.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class QueryGuestTask extends HttpBaseTask
{
    
    private HttpMgr  mLoginMgr = null;
    private int mUid = 0;
    /**
     * Target uids. The list constructor replaces this default with the caller's own list object,
     * not a copy, so run reads whatever that list holds when it executes.
     */
    private ArrayList<Integer> mUids = new ArrayList<Integer>();
    
    public QueryGuestTask(HttpMgr loginMgr, int uid, int myuid)
    {
        super("QueryGuestTask");
        mLoginMgr = loginMgr;
        mUid = uid;
        mUids.add(myuid);
    }

    public QueryGuestTask(HttpMgr loginMgr, int uid, ArrayList<Integer> uids)
    {
        super("QueryGuestTask");
        mLoginMgr = loginMgr;
        mUid = uid;
        mUids = uids;
    }
    
    @Override
    public void run()
    {
        super.run();
        // An empty list ends the task after a log line and sends no listener callback, unlike the
        // failure path after the retries.
        if (mUids.size() == 0) {
            ProtoLog.error("QueryGuestTask.run, uids==0.");
            return;
        }
        
        // With no network the task also returns without a callback.
        if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
        {
            ProtoLog.error("QueryGuestTask.run, no network");
            return;
        }
        
        // Builds the ul parameter: for example, uids [101, 205, 7] give "101,205,7". The first
        // element is taken outside the loop so no leading comma appears.
        String ul = Integer.toString(mUids.get(0));
        
        for (int i = 1; i < mUids.size(); i++) {
            ul += ",";
            ul += Integer.toString(mUids.get(i));
        }
        
        // Three attempts. Any exception, from the request or from reading a field, drops the
        // partial list and starts the next attempt.
        for (int i = 0; i < 3; i++)
        {
            String url = "https://users.service.example/uinfoget.php?u=" + mUid + "&ul=" + ul;
            try {
                HttpRequest.keepAlive(true);
                String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
                ProtoLog.log("QueryGuestTask.run, result=" + result);
                
                JSONObjectWrapper object = new JSONObjectWrapper(result);
                // Each top-level key of the response maps to an object holding one user's fields.
                Iterator<?> keys = object.keys();
                
                ArrayList<ProtoUInfo> uinfos = new ArrayList<ProtoUInfo>();
                while(keys.hasNext())
                { 
                    String key = (String)keys.next();
                    JSONObjectWrapper obj = object.getJsonObjectWrapper(key);
                   
                    ProtoUInfo uinfo = new ProtoUInfo();
                    uinfo.uid = obj.getInt("uid");
                    uinfo.sex = obj.getInt("gender");
                    uinfo.age = obj.getInt("age");
                    uinfo.jifen = obj.getInt("jifen");
                    uinfo.nick = obj.getString("nick");
                    uinfo.mobile = obj.getString("mobile");
                    uinfo.address = obj.getString("addr");
                    uinfo.status = obj.getString("status");
                    uinfo.imgseq = obj.getInt("img_seq");
                    uinfo.voiceseq = obj.getInt("vc_seq");
                    uinfos.add(uinfo);
                }
                
                ProtoLog.log("QueryGuestTask.run,uinfos.size=" + uinfos.size());
                mLoginMgr.getSDK().getListener().onQueryGuestRes(0, uinfos);
                return;
            } catch (Exception e) {
                ProtoLog.error("QueryGuestTask.run, exception=" + e.getMessage());
                continue;
            }
        }
        // Reached only after all three attempts threw.
        mLoginMgr.getSDK().getListener().onQueryGuestRes(1, null);
    }
}
