/*
 * Sends a leave request for the user and group through the group-call channel as soon as the task
 * runs.
 */
package com.lorneza.login.task;

import com.lorneza.group.proto.PGCallLeaveReq;
import com.lorneza.login.LoginMgr;
import com.lorneza.protobase.ProtoLog;

public class GCallLeaveTask extends BaseTask {

    private LoginMgr mLoginMgr = null;
    private int mUid = 0;
    private long mGid = 0;

    public GCallLeaveTask(LoginMgr mgr, int uid, long gid){
        super("GCallLeaveTask");
        mLoginMgr = mgr;
        mUid = uid;
        mGid = gid;
    }

    @Override
    public void run() {
        super.run();
        ProtoLog.log("GCallLeaveTask.run, uid=" + mUid + ", gid=" + mGid);
        // Unlike the join task, this does not check the link state and reports nothing to the
        // listener.
        PGCallLeaveReq req = new PGCallLeaveReq(mUid, mGid);
        byte[] buf = req.marshall();
        mLoginMgr.sendGCall(mGid, buf, 0, buf.length);
    }
}
