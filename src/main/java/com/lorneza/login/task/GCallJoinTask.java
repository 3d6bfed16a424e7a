/*
 * Asks to join a group call. When the login link exists and is connected, it marshals a join
 * request for the user and group and sends it through the group-call channel.
 */
package com.lorneza.login.task;

import com.lorneza.group.proto.PGCallJoinReq;
import com.lorneza.login.LoginLink;
import com.lorneza.login.LoginMgr;
import com.lorneza.protobase.ProtoLog;

public class GCallJoinTask extends BaseTask {

    private LoginMgr mLoginMgr = null;
    private int mUid = 0;
    private long mGid = 0;

    public GCallJoinTask(LoginMgr mgr, int uid, long gid){
        super("GCallJoinTask");
        mLoginMgr = mgr;
        mUid = uid;
        mGid = gid;
    }

    @Override
    public void run() {
        super.run();
        ProtoLog.log("GCallJoinTask.run, uid=" + mUid + ", gid=" + mGid);
        LoginLink link = mLoginMgr.getLoginLink();
        // Without a usable link no request is sent. The listener is told at once with result 1,
        // the group id and empty remaining fields.
        if (link == null) {
            ProtoLog.error("GCallJoinTask.run, link==null");
            mLoginMgr.getSDK().getListener().onGCallJoinRes(1, mGid, 0, null, (short)0,null);
        } else if (!link.isConnected()) {
            ProtoLog.error("GCallJoinTask.run, link not connected.");
            mLoginMgr.getSDK().getListener().onGCallJoinRes(1, mGid, 0, null, (short)0,null);
        } else {
            PGCallJoinReq req = new PGCallJoinReq(mUid, mGid);
            byte[] buf = req.marshall();
            mLoginMgr.sendGCall(mGid, buf, 0, buf.length);
        }
    }
}
