/*
 * Fetches pending notifications for a user, turns each known notify type into a listener callback
 * that asks the app to query the changed data, and acknowledges every entry it read with a single
 * NotifyAckTask posted to ProtoWorker. Unlike the message pull, a failure here is only logged and
 * never retried.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.data.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.login.proto.PNotifyItem;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoWorker;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyPullTask extends HttpBaseTask {

    private LoginMgr mLoginMgr = null;
    private int mUid = 0;

    public NotifyPullTask(LoginMgr loginMgr, int uid) {

        super("NotifyPullTask");

        this.mLoginMgr = loginMgr;
        this.mUid = uid;
    }

    @Override
    public void run() {

        super.run();

        ProtoLog.log("NotifyPullTask.run.");

        String url = "http://msgbox.example/pullnotify.php?u=" + this.mUid;

        try {

            HttpRequest.keepAlive(true);

            String result = HttpRequest.get(url)
                .readTimeout(5000)
                .connectTimeout(5000)
                .body();

            ProtoLog.log("NotifyPullTask.run, result=" + result);

            JSONObjectWrapper json = new JSONObjectWrapper(result);

            int uid = json.getInt("uid");
            JSONArray msgs = json.getJsonArray("notifys");

            // A zero uid, a missing list or an empty list ends the run with no callbacks and no
            // ack.
            if (uid != 0 && msgs != null && msgs.length() != 0) {

                NotifyAckTask task = new NotifyAckTask(this.mLoginMgr, this.mUid);

                for (int i = 0; i < msgs.length(); i++) {

                    JSONObject obj = msgs.getJSONObject(i);

                    if (obj != null) {

                        // There is no per-entry catch: a missing field in any entry throws out of
                        // the loop, so later entries are not handled and the ack task is never
                        // posted.
                        int type = obj.getInt("notify_type");

                        JSONObject objmid = obj.getJSONObject("ramid");

                        String high = objmid.getString("high");
                        String low = objmid.getString("low");

                        // Same "low|high" id string as NotifyAckTask.addMid(long) builds.
                        String mid = low + "|" + high;

                        switch (type) {

                            case PNotifyItem.NOTIFY_TYPE_BD_ULIST_CHANGE:
                                this.mLoginMgr.getSDK().getListener().onNotifyQueryBuddyAdds();
                                break;
                            case PNotifyItem.NOTIFY_TYPE_BD_INVIN:
                                this.mLoginMgr.getSDK().getListener().onNotifyQueryBuddyInviteList();
                                break;
                            // The recommend type triggers no callback but is still acknowledged.
                            case PNotifyItem.NOTIFY_TYPE_BD_RECOMMEND:
                                break;
                            case PNotifyItem.NOTIFY_TYPE_BD_GLIST_CHANGE:
                                this.mLoginMgr.getSDK().getListener().onNotifyQueryGList();
                                break;
                            default:
                                // Unknown types are logged and, like all others, still
                                // acknowledged.
                                ProtoLog.error("NotifyPullTask.run, unknown notify, type="
                                    + type);
                                break;
                        }

                        task.addMid(mid);
                    }
                }

                // All ids from this pull go out in one ack, with no batch size limit.
                ProtoWorker.getInstance().post(task);
            }

        } catch (Exception e) {

            ProtoLog.error("NotifyPullTask.run, exception=" + e.getMessage());
        }
    }
}
