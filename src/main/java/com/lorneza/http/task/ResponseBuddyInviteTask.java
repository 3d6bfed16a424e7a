/*
 * Sends the user's answer to a buddy invitation to the invres endpoint as a GET. The query string
 * carries the accept flag, both uids, both nicknames and a source code. When the device is
 * offline, or the request fails at the HTTP layer, the full URL is passed to the listener's
 * onHttpRetryAdd so it can be replayed later. Other errors, such as an unparsable response, are
 * only logged.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.http.util.UriConvert;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;

public class ResponseBuddyInviteTask extends HttpBaseTask
{

    public ResponseBuddyInviteTask(HttpMgr loginMgr, int accept, int myUid,
            String myNick, int peerUid,String peerNick, int source)
    {
        super("ResponseBuddyInviteTask");
        mLoginMr = loginMgr;
        mMyUid = myUid;
        mPeerUid = peerUid;
        mAccept = accept;
        mMyNick = myNick;
        mPeerNick = peerNick;
        mSource = source;
    }
    
    @Override
    public void run()
    {
        super.run();
        String url = "https://users.service.example/invres.php";
        // Nicknames are passed through UriConvert.chineseToUtf8String before being appended. The
        // numeric fields are appended directly.
        url += "?a=" +mAccept +"&mu="+ mMyUid + "&mn=" + UriConvert.chineseToUtf8String(mMyNick)+"&pu="+ mPeerUid + "&pn=" +UriConvert.chineseToUtf8String(mPeerNick)+"&fm="+mSource;
        
        ProtoLog.log("ResponseBuddyInviteTask.run, url=" + url);

        // The URL is built before the network check so the same string can be queued for retry.
        if (NetMonitor.detectNetwork(mLoginMr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
        {
            mLoginMr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
            return;
        }
        
        try {
            HttpRequest.keepAlive(true);
            String smgRet = HttpRequest.get(url).readTimeout(5000).connectTimeout(5000).body();
            ProtoLog.log("ResponseBuddyInviteTask.run, ok=" + smgRet);
            JSONObjectWrapper object = new JSONObjectWrapper(smgRet);
            object.getInt("res");
        } catch (HttpRequest.HttpRequestException e) {
            ProtoLog.log("ResponseBuddyInviteTask.run, e=" + e.toString());
            mLoginMr.getSDK().getListener().onHttpRetryAdd(ProtoHttpRetry.TYPE_GET, url, "");
        } catch(Exception e) {
            ProtoLog.log("ResponseBuddyInviteTask.run, e=" + e.toString());
        }       
    }

    private int mPeerUid = 0;
    
    private HttpMgr  mLoginMr = null;
    private int mMyUid = 0;
    /**
     * Defaults to 1, but the constructor always overwrites it with the caller's value.
     */
    private int mAccept = 1;
    
    private String mMyNick = null;
    private String mPeerNick = null;
    private int  mSource = 0;
}
