/*
 * Fetches the user's incoming and outgoing group join requests for a given uid and timestamp from
 * an HTTP endpoint, and delivers each non-empty list to the SDK listener. The JSON body is walked
 * key by key, and each entry is parsed in its own try, so one malformed entry is logged and
 * skipped. Up to three immediate attempts are made while no body has arrived yet. After that, a
 * failure reposts this same instance on ProtoWorker with a growing delay, counted across runs by
 * mRetry.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.data.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoWorker;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryGrpReqsTask extends HttpBaseTask {
  private LoginMgr mLoginMgr = null;
  private int mUid = 0;
  private int mTS = 0;
  /**
   * Counts reposts of this instance across runs and caps them at three, with delays of 10000,
   * 20000 and 30000 ms.
   */
  private int mRetry = 0;

  public QueryGrpReqsTask(LoginMgr mgr, int uid, int ts) {
    super("QueryGrpReqsTask");
    mLoginMgr = mgr;
    mUid = uid;
    mTS = ts;
  }

  @Override
  public void run() {
    super.run();

    String uri = "https://udb.example/greqlist.php";
    // The uid and timestamp go in the POST form body, not in the URL.
    String paras = "u=" + mUid + "&ts=" + mTS;

    ProtoLog.log("QueryGrpReqsTask.run uri = " + uri);

    ArrayList<ProtoGrpReqInfo> reqIn = new ArrayList<ProtoGrpReqInfo>();
    ArrayList<ProtoGrpReqInfo> reqOut = new ArrayList<ProtoGrpReqInfo>();

    boolean needRetry = true;

    // The loop repeats only while needRetry is still true, that is, while no response body has
    // been read yet.
    for (int i = 0; i < 3 && needRetry; i++) {
      try {
        String result = "";
        HttpRequest.keepAlive(true);
        result = HttpRequest.post(uri).send(paras)
            .connectTimeout(5000).readTimeout(5000).body().trim();
        ProtoLog.log("QueryGrpReqsTask.run, result=" + result);
        // An empty body or an empty JSON array ends the task with no listener callback and no
        // repost.
        if (result == null || result.length() == 0 || result.equals("[]")
            || result.equals("\r\n[]"))
          return;

        // Cleared before parsing, so an exception raised while parsing or in the listener ends the
        // loop and reaches the repost branch instead of fetching again.
        needRetry = false;

        JSONObjectWrapper object = new JSONObjectWrapper(result);
        Iterator<?> keyIt = object.keys();
        while (keyIt.hasNext()) {
          String keyString = (String) keyIt.next();
          // Keys other than greqin and greqout are ignored.
          if (keyString.compareTo("greqin") == 0) {
            // a failure outside a single entry drops the rest of this array
            try {
              JSONArray reqin = object.getJsonArray(keyString);
              if (reqin == null)
                continue;
              for (int j = 0; j < reqin.length(); j++) {
                JSONObject reqInObj = reqin.getJSONObject(j);
                if (reqInObj == null) {
                  continue;
                }
                try {
                  ProtoGrpReqInfo reqInfo = new ProtoGrpReqInfo();
                  reqInfo.gid = reqInObj.getLong("gid");
                  reqInfo.uid = reqInObj.getInt("uid");
                  reqInfo.stamp = reqInObj.getInt("ts");
                  // The server time is multiplied by 1000 (seconds to milliseconds), e.g. ts 1700
                  // becomes 1700000.
                  reqInfo.stamp *= 1000;
                  reqInfo.msg = reqInObj.getString("msg");
                  reqInfo.uname = reqInObj.getString("nick");
                  reqInfo.gname = reqInObj.getString("gname");

                  reqIn.add(reqInfo);
                } catch (Exception ex) {
                  ProtoLog.error("QueryGrpReqsTask.run, req_in ex="
                      + ex.getMessage());
                }
              }
            } catch (Exception ex) {
              ProtoLog.error("QueryGrpReqsTask.run, req_in failed with e="
                  + ex.getMessage());
            }
          } else if (keyString.compareTo("greqout") == 0) {
            // Same structure as greqin, but outgoing entries carry only gid, gname and ts.
            try {
              JSONArray reqout = object.getJsonArray(keyString);
              if (reqout == null)
                continue;
              for (int j = 0; j < reqout.length(); j++) {
                JSONObject reqOutObj = reqout.getJSONObject(j);
                if (reqOutObj == null)
                  continue;
                try {
                  ProtoGrpReqInfo reqInfo = new ProtoGrpReqInfo();
                  reqInfo.gid = reqOutObj.getLong("gid");
                  reqInfo.gname = reqOutObj.getString("gname");
                  reqInfo.stamp = reqOutObj.getInt("ts");
                  reqInfo.stamp *= 1000;

                  reqOut.add(reqInfo);
                } catch (Exception ex) {
                  ProtoLog.error("QueryGrpReqsTask.run, req_out ex="
                      + ex.getMessage());
                }
              }
            } catch (Exception ex) {
              ProtoLog.error("QueryGrpReqsTask.run, req_out failed with e="
                  + ex.getMessage());
            }
          }
        }

        // The callback fires only for a non-empty list, so an array whose entries all failed to
        // parse produces no callback.
        if (reqIn != null && !reqIn.isEmpty()) {
          mLoginMgr.getSDK().getListener().onQueryGrpReqInRes(reqIn);
        }

        if (reqOut != null && !reqOut.isEmpty()) {
          mLoginMgr.getSDK().getListener().onQueryGrpReqOutRes(reqOut);
        }
      } catch (Exception ex) {
        ProtoLog.error("QueryGrpReqsTask.run, ex=" + ex.toString());
        // A repost happens when a body was already received, or when the third fetch fails. For
        // example, three connection failures give i == 2 on the last one, mRetry becomes 1, and
        // the task runs again after 10000 ms.
        if (!needRetry || i == 2) {
          mRetry++;
          if (mRetry <= 3) {
            ProtoWorker.getInstance().post(this, mRetry * 10000);
          }
        }
      }
    }
  }
}
