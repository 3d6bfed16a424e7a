/*
 * Loads the caller's own profile by sending the same uid as both requester and target to the
 * user-info endpoint, and hands the result to onQueryMyInfoRes. run tries up to three times with
 * 8-second timeouts. The first response whose top-level object has a key is mapped into a
 * ProtoUInfo, including the verify flag, and reported with code 0. No network check is made before
 * the first request.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.Iterator;

public class QueryMyInfoTask extends HttpBaseTask
{
    
    private HttpMgr mLoginMgr = null;
    private int mUid = 0;
    
    public QueryMyInfoTask(HttpMgr loginMgr, int uid)
    {
        super("QueryMyInfoTask");
        mLoginMgr = loginMgr;
        mUid = uid;
    }

    @Override
    public void run()
    {
        super.run();
        ProtoLog.log("QueryMyInfoTask.run.");
        for (int i = 0; i < 3; i++)
        {
            // u and ul are both mUid, so the response describes the caller.
            String uri = "https://users.service.example/uinfoget.php?u=" + mUid + "&ul=" + mUid;
            try {
                HttpRequest.keepAlive(true); 
                String result = HttpRequest.get(uri).connectTimeout(8000).readTimeout(8000).body();
                ProtoLog.log("QueryMyInfoTask.run, result=" + result);
                JSONObjectWrapper object = new JSONObjectWrapper(result);
                Iterator<?> keys = object.keys();
                // Only the first key is read. An empty object raises no exception, so the loop
                // moves on to the next attempt.
                if (keys.hasNext())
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
                    uinfo.verify = obj.getInt("verify");
                    
                    mLoginMgr.getSDK().getListener().onQueryMyInfoRes(0,mUid, uinfo);
                    return ;
                }
            }
            catch (Exception e)
            {
                // A failed attempt falls through to the next iteration.
                ProtoLog.error("QueryMyInfoTask.run, exception=" + e.getMessage());
            }
        }
        // After three attempts without a result, code 1 with null is reported, still carrying the
        // uid so the listener can match the reply.
        mLoginMgr.getSDK().getListener().onQueryMyInfoRes(1, mUid, null);
    }
}
