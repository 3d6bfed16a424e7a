/*
 * Fetches profiles for a list of uids and reports them through onUInfoQueryRes together with the
 * requesting uid. run first checks that the list is not empty and that a network exists. It then
 * joins the uids into a comma-separated ul parameter and tries the request up to three times. A
 * JSONException in one user's entry is logged and that entry is skipped, so the rest are still
 * delivered with code 0. A failure of the request or the top-level parse moves on to the next
 * attempt. After three failed attempts, code 1 and null are sent.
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

import org.json.JSONException;

public class QueryUInfoTask extends HttpBaseTask
{
    private HttpMgr mLoginMgr = null;
    private int mUid = 0;
    private ArrayList<Integer> mUids = new ArrayList<Integer>();
    
    public QueryUInfoTask(HttpMgr loginMgr, int uid,int myuid)
    {
        super("QueryUInfoTask");
        mLoginMgr = loginMgr;
        mUid = uid;
        mUids.add(myuid);
    }
    
    public QueryUInfoTask(HttpMgr loginMgr, int uid, ArrayList<Integer> uids)
    {
        super("QueryUInfoTask");
        mLoginMgr = loginMgr;
        mUid = uid;
        mUids = uids;
    }
    
    @Override
    public void run()
    {
        super.run();
        // An empty list, like a missing network below, returns without notifying the listener.
        if (mUids.size() == 0) {
            ProtoLog.error("QueryUInfoTask.run, uids==0.");
            return;
        }
        
        if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
        {
            ProtoLog.error("QueryUInfoTask.run, no network");
            return;
        }
        
        // Joins the uids with commas, for example [3, 9] gives "3,9". The first element is placed
        // before the loop so no leading comma appears.
        String ul = Integer.toString(mUids.get(0));
        
        for (int i = 1; i < mUids.size(); i++) {
            ul += ",";
            ul += Integer.toString(mUids.get(i));
        }
        
        for (int i = 0; i < 3; i++)
        {
            try {
                // The URL is rebuilt on each attempt from the same fields, so every attempt sends
                // an identical request.
                String url = "https://users.service.example/uinfoget.php?u=" + mUid + "&ul=" + ul;
                ProtoLog.log("QueryUInfoTask.run, url=" + url);
                HttpRequest.keepAlive(true);
                String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
                ProtoLog.log("QueryUInfoTask.run, result=" + result);
                JSONObjectWrapper object = new JSONObjectWrapper(result);
                ArrayList<ProtoUInfo> uinfos = new ArrayList<ProtoUInfo>();
                Iterator<?> keys = object.keys();
                while(keys.hasNext())
                { 
                    // The inner catch only covers JSONException, so one malformed entry is dropped
                    // without abandoning the whole response. Other exception types still reach the
                    // outer catch and restart the attempt.
                    try {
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
                    uinfo.voiceseq = obj.getInt("voice_seq");
                    uinfos.add(uinfo);
                    }catch(JSONException e){
                        ProtoLog.error("QueryUINfoTask.run, json_ex=" + e.getMessage());
                    }
                }
                // Code 0 is sent even when every entry was skipped; the list is then empty.
                mLoginMgr.getSDK().getListener().onUInfoQueryRes(0,mUid, uinfos);
                return ;
            }
            catch (Exception e)
            {
                // Request, timeout or top-level parse failures end up here, and the loop tries
                // again.
                ProtoLog.error("QueryUInfoTask.run, exception=" + e.getMessage());
                continue;
            }
         }
        mLoginMgr.getSDK().getListener().onUInfoQueryRes(1, mUid, null);
         
    }
}
