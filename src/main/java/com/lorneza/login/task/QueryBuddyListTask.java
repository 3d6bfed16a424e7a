/*
 * Fetches buddy-list changes since a given stamp and reports additions and deletions to the SDK
 * listener. run requests the changes, parses ulist_add entries into BuddySourceInfo records and
 * ulist_del into an int array, reports the additions, then acknowledges the deletions to the
 * server through ackBuddyDelete before reporting them. Failed requests are retried by reposting
 * this object to ProtoWorker with a growing delay.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.LoginMyInfo;
import com.lorneza.login.data.BuddySourceInfo;
import com.lorneza.login.data.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoWorker;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryBuddyListTask extends HttpBaseTask {

    private LoginMgr mLoginMgr = null;
    private int mUid = 0;
    /**
     * Sent as the uts parameter and passed back unchanged to onBuddyQueryAddRes.
     */
    private long mLatestStamp = 0;
    private int mRetry = 0;

    public QueryBuddyListTask(LoginMgr loginMgr, int myUid, long stamp) {

        super("QueryBuddyListTask");

        this.mLoginMgr = loginMgr;
        this.mUid = myUid;
        this.mLatestStamp = stamp;
    }

    @Override
    public void run() {

        super.run();

        String uri = "https://udb.example/bdy.php?u=" + this.mUid + "&uts=" + this.mLatestStamp;

        ProtoLog.log("QueryBuddyListTask.run uri = " + uri);

        ArrayList<BuddySourceInfo> addBuddies = new ArrayList<BuddySourceInfo>();
        int[] delBuddies = null;

        boolean retry = true;
        
        // The loop normally runs once: an accepted response clears retry, and a caught failure
        // also clears it after reposting. Only a failure before a response is accepted, once
        // mRetry has passed 3, leaves retry set, so the loop tries again in place, up to three
        // times in one run.
        for (int i = 0; i < 3; i++) {

            if (retry == false) {
                break;
            }

            try {

                HttpRequest.keepAlive(true);
                String result = HttpRequest.get(uri)
                    .connectTimeout(8000)
                    .readTimeout(8000)
                    .body().trim();

                ProtoLog.log("QueryBuddyListTask.run, result=" + result);

                // An empty or "[]" body means no changes: the run ends without any listener call.
                if (result == null || result.length() == 0 || result.equals("[]")
                    || result.equals("\r\n[]")) {

                    return;
                }

                // Cleared as soon as a non-empty body arrives, so a parse failure below is not
                // retried within this loop; the catch may still repost.
                retry = false;

                JSONObjectWrapper object = new JSONObjectWrapper(result);

                Iterator<?> iter = object.keys();

                while (iter.hasNext()) {

                    String key = (String) iter.next();

                    if (key.compareTo("ulist_add") == 0) {

                        try {

                            JSONArray array = object.getJsonArray(key);

                            if (array != null) {

                                for (int j = 0; j < array.length(); j++) {

                                    JSONObject obj = array.getJSONObject(j);

                                    if (obj != null) {

                                        // Each add entry has its own try, so an entry missing uid,
                                        // ts, from, nick or remark is logged and skipped while the
                                        // rest are kept.
                                        try {

                                            BuddySourceInfo info = new BuddySourceInfo();

                                            info.uid = obj.getInt("uid");
                                            info.stamp = obj.getLong("ts");
                                            info.from = obj.getInt("from");
                                            info.nick = obj.getString("nick");
                                            info.remark = obj.getString("remark");

                                            addBuddies.add(info);

                                        } catch (Exception ex) {

                                            ProtoLog.error("QueryBuddyListTask.run, ulist_add ex="
                                                + ex.getMessage());
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {

                            ProtoLog.error("QueryBuddyListTask.run, ulist_add failed with e="
                                + e.getMessage());
                        }

                    } else if (key.compareTo("ulist_del") == 0) {

                        try {

                            JSONArray array = object.getJsonArray(key);

                            if (array != null) {

                                // Sized from the array, e.g. [3,8] gives the two-element array {3,
                                // 8}.
                                delBuddies = new int[array.length()];

                                for (int k = 0; k < array.length(); k++) {

                                    delBuddies[k] = array.getInt(k);
                                }
                            }

                        } catch (Exception e) {

                            ProtoLog.error("QueryBuddyListTask.run, ulist_del failed with e="
                                + e.getMessage());
                        }
                    }
                }

                if (addBuddies != null) {

                    // Called after every accepted response, with an empty list when ulist_add was
                    // absent or empty.
                    this.mLoginMgr.getSDK().getListener()
                        .onBuddyQueryAddRes(addBuddies, this.mLatestStamp);
                }

                if (delBuddies != null && delBuddies.length > 0) {

                    // The server is acknowledged first, synchronously on this thread; its failure
                    // is only logged, so the delete callback fires either way.
                    ackBuddyDelete(delBuddies);
                    
                    this.mLoginMgr.getSDK().getListener().onBuddyQueryDelRes(delBuddies);
                }

            } catch (Exception e) {
                
                ProtoLog.error("QueryBuddyListTask.run, ex=" + e.toString());
                
                this.mRetry++;

                if (this.mRetry <= 3) {

                    // Repost delays grow as 10000, 20000, 30000; mRetry is kept on the instance.
                    ProtoWorker.getInstance().post(this, this.mRetry * 10000);

                    retry = false;
                }
            }
        }
    }
    
    /**
     * Joins the ids with commas into the udel parameter, e.g. {3, 8} gives "3,8", and sends one
     * GET under the uid from LoginMyInfo rather than mUid; the response is only logged and there
     * is no retry.
     */
    private void ackBuddyDelete(int[] delBuddies) {
        
        if (delBuddies == null || delBuddies.length == 0) {
            return;
        }

        String uri = "https://udb.example/bdyack.php?u=" + LoginMyInfo.getInstance().getUid() + "&udel=";

        for (int j = 0; j < delBuddies.length; j++) {
            uri += delBuddies[j];
            if (j < delBuddies.length - 1) {
                uri += ",";
            }
        }
        
        ProtoLog.log("QueryBuddyListTask.ackBuddyDelete, uri=" + uri);

        try {

            String result = HttpRequest.get(uri)
                .readTimeout(5000)
                .connectTimeout(5000)
                .body();

            ProtoLog.log("QueryBuddyListTask.ackBuddyDelete, result=" + result);

        } catch (Exception e) {

            ProtoLog.error("QueryBuddyListTask.ackBuddyDelete, e=" + e.getMessage());
        }
    }
}
