/*
 * Fetches a user's group-list changes since a version number and reports them to the listener as
 * added groups and deleted group ids. run gives up at once with code 100 when there is no network.
 * Otherwise it tries the request up to three times and reports code 0 for the first body it
 * parses, or code 1 after three failures. Reported deletions are then acknowledged to the server
 * by ackDel.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.data.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class GrpGetListTask extends HttpBaseTask {

    private LoginMgr mLoginMgr = null;
    private int mUid = 0;
    private int mVersion = 0;

    public GrpGetListTask(LoginMgr mgr, int uid, int version){
        super("GrpGetListTask");
        mLoginMgr = mgr;
        mUid = uid;
        mVersion = version;
    }

    @Override
    public void run() {
        super.run();
        String url = "https://udb.example/glist2.php?u=" + mUid + "&gts=" + mVersion;
        ProtoLog.log("GrpGetListTask.run, url=" + url);
        if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
            mLoginMgr.getSDK().getListener().onGroupGetListRes(100, mUid, null, null);
            return;
        }
        // An exception from the request or from parsing the whole body moves on to the next try.
        // Errors in the add or delete lists are caught below and do not cause a retry.
        for (int i=0; i<3; i++) {
            try {
                HttpRequest.keepAlive(true);
                String result = HttpRequest.get(url).
                        connectTimeout(5000).readTimeout(5000).body();
                ProtoLog.log("GrpGetListTask.run, result=" + result);
                // A body of exactly [] ends the task with no listener call at all.
                if (result.equals("[]")) {
                    return;
                }
                ProtoGInfo adds[] = null;
                long dels[] = null;
                JSONObjectWrapper obj = new JSONObjectWrapper(result);
                try {
                    JSONArray addslist = obj.getJsonArray("glist_add");
                    if (addslist != null) {
                        adds = new ProtoGInfo[addslist.length()];
                        for (int j=0; j<addslist.length(); j++) {
                            adds[j] = new ProtoGInfo();
                            JSONObject add = addslist.getJSONObject(j);
                            adds[j].gid = add.getLong("gid");
                            adds[j].name = add.getString("name");
                            adds[j].stamp = add.getInt("ts");
                            // ts is in seconds and is scaled to milliseconds, so ts 12 becomes
                            // stamp 12000.
                            adds[j].stamp *= 1000;
                            adds[j].type = add.getInt("type");
                        }
                    }
                } catch (Exception e) {
                    ProtoLog.error("GrpGetListTask.run, get glist_add failed, e=" + e.getMessage());
                }

                try {
                    JSONArray dellist = obj.getJsonArray("glist_del");
                    if (dellist != null) {
                        dels = new long[dellist.length()];
                        for (int j=0; j<dellist.length(); j++) {
                            dels[j] = dellist.getLong(j);
                        }
                    }
                } catch (Exception e) {
                    ProtoLog.error("GrpGetListTask.run, get glist_del failed, e=" + e.getMessage());
                }

                // Code 0 is sent even when both lists are absent, in which case adds and dels are
                // null.
                mLoginMgr.getSDK().getListener().onGroupGetListRes(0, mUid, adds, dels);
                String strdels = "";
                // Joins the ids with commas, e.g. 5, 9 and 12 become "5,9,12", which URL encoding
                // turns into "5%2C9%2C12".
                if (dels != null && dels.length > 0) {
                    strdels = Long.toString(dels[0]);
                    for (int j=1; j<dels.length; j++) {
                        strdels += ("," + Long.toString(dels[j]));
                    }
                }
                if (strdels.length() > 0) {
                    ackDel(strdels);
                }
                return;
            } catch (Exception e) {
                ProtoLog.error("GrpGetListTask.run, http exception=" + e.getMessage());
            }
        }

        mLoginMgr.getSDK().getListener().onGroupGetListRes(1, mUid, null, null);
	}

    /**
     * Makes one attempt only. The response is ignored and an I/O error is just logged.
     */
    private void ackDel(String dels) {
        String url = "https://udb.example/glistack2.php?";
        url += "u=" + mUid;
        url += "&gdel=" + URLEncoder.encode(dels);
        ProtoLog.log("GrpGetListTask.ackDel, url=" + url);
        HttpClient httpclient = getHttpsClient();
        HttpGet httpget = new HttpGet(url);
        try {
            httpclient.execute(httpget);
        } catch (IOException e) {
            ProtoLog.error("GrpGetListTask.ackDel, e=" + e.getMessage());
        }
    }
}
