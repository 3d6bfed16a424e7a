/*
 * Sends one acknowledgement request for a batch of notification ids. Callers add ids with either
 * addMid overload and then post the task; run joins them with commas, URL-encodes the list and
 * issues a single GET whose body is only logged, reposting itself up to three times on failure.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class NotifyAckTask extends HttpBaseTask {

    private LoginMgr mLoginMgr = null;
    private int mUid = 0;
    private ArrayList<String> mMids = new ArrayList<String>();
    private int mRetry = 0;

    public NotifyAckTask(LoginMgr loginMgr, int uid) {

        super("NotifyAckTask");
        this.mLoginMgr = loginMgr;
        this.mUid = uid;
    }

    public void addMid(String mid) {

        this.mMids.add(mid);
    }

    public void addMid(long mid) {

        // Splits a 64-bit id into unsigned 32-bit halves; the mask undoes the sign extension of
        // >>, so mid 0x0000000500000007 gives high 5, low 7 and the string "7|5".
        long high = (mid >> 32) & 0xffffffffL;
        long low = mid & 0xffffffffL;

        String smid = Long.toString(low);
        smid += "|" + Long.toString(high);

        addMid(smid);
    }

    @Override
    public void run() {

        super.run();

        // With no ids queued, run does nothing.
        if (this.mMids.size() != 0) {

            String mlist = this.mMids.get(0);
            
            for (int i = 1; i < this.mMids.size(); i++) {
                
                mlist += ",";
                mlist += this.mMids.get(i);
            }

            String url = "http://msgbox.example/pullnotifyack.php?u=" + this.mUid + "&rams=" + URLEncoder.encode(mlist);

            ProtoLog.log("NotifyAckTask.run, url=" + url);

            try {

                HttpRequest.keepAlive(true);

                String result = HttpRequest.get(url)
                    .readTimeout(5000)
                    .connectTimeout(5000)
                    .body();

                ProtoLog.log("NotifyAckTask.run, result=" + result);

            } catch (Exception e) {

                ProtoLog.error("NotifyAckTask.run, exception=" + e.getMessage());

                this.mRetry++;

                if (this.mRetry <= 3) {

                    // Delays grow as 10000, 20000, 30000; the ids stay on the instance, so the
                    // same list is resent.
                    ProtoLPWorker.getInstance().post(this, this.mRetry * 10000);
                }
            }
        }
    }
}
