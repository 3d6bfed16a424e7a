/*
 * Sends one user ping for the given user and group through the manager's group-call channel, with
 * no link check and no listener callback.
 */
package com.lorneza.login.task;

import com.lorneza.group.proto.PGCallUserPing;
import com.lorneza.login.LoginMgr;

public class GCallPingTask extends BaseTask {

    private LoginMgr mLoginMgr = null;
    private int mUid = 0;
    private long mGid = 0;

    public GCallPingTask(LoginMgr mgr, int uid, long gid){
        super("GCallPingTask");
        mLoginMgr = mgr;
        mUid = uid;
        mGid = gid;
    }

    @Override
    public void run() {
        super.run();
        PGCallUserPing  req = new PGCallUserPing(mUid, mGid);
        byte[] buf = req.marshall();
        mLoginMgr.sendGCall(mGid, buf, 0, buf.length);
    }
}
