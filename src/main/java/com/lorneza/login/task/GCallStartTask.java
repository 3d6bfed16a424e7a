/*
 * Sends one start request for the given user and group through the manager's group-call channel,
 * with no link check and no listener callback.
 */
package com.lorneza.login.task;

import com.lorneza.group.proto.PGCallStartReq;
import com.lorneza.login.LoginMgr;

public class GCallStartTask extends BaseTask {

    private LoginMgr mLoginMgr = null;
    private int mUid = 0;
    private long mGid = 0;

    public GCallStartTask(LoginMgr mgr, int uid, long gid){
        super("GCallPingTask");
        mLoginMgr = mgr;
        mUid = uid;
        mGid = gid;
    }

    @Override
    public void run() {
        super.run();
        PGCallStartReq  req = new PGCallStartReq(mUid, mGid);
        byte[] buf = req.marshall();
        mLoginMgr.sendGCall(mGid, buf, 0, buf.length);
    }

}
