/*
 * Sends one group-call broadcast carrying a caller-supplied payload for a user and group. The
 * constructor only stores the arguments. run builds one of four message types from mAll and
 * mReliable, marshals it and sends the whole array through the manager, keyed by the group id.
 */
package com.lorneza.login.task;

import com.lorneza.group.proto.PGCallBroScene;
import com.lorneza.group.proto.PGCallBroSceneAll;
import com.lorneza.group.proto.PGCallBroSceneAllReli;
import com.lorneza.group.proto.PGCallBroSceneReli;
import com.lorneza.login.LoginMgr;
import com.lorneza.protobase.ProtoLog;

public class GCallBCTask extends BaseTask {

    private LoginMgr mLoginMgr = null;
    private int mUid = 0;
    private long mGid = 0;
    private byte[] mBuffer = null;

    private boolean mAll = false;
    private boolean mReliable = false;

    public GCallBCTask(LoginMgr mgr, int uid, long gid, byte[] buf, boolean all, boolean reliable){
        super("GCallBCTask");
        mLoginMgr = mgr;
        mUid = uid;
        mGid = gid;
        // The array is stored by reference and marshalled only when run executes, so changes the
        // caller makes before then are sent.
        mBuffer = buf;
        mAll = all;
        mReliable = reliable;
    }

    @Override
    public void run() {
        super.run();
        ProtoLog.log("GCallBCTask.run, uid=" + mUid + ", gid=" + mGid);
        // With mAll set, the PGCallBroSceneAll types are sent; otherwise the PGCallBroScene types
        // are sent. mReliable picks the Reli variant in either case.
        if (!mAll) {
            if (mReliable) {
                PGCallBroSceneReli req = new PGCallBroSceneReli(mGid, mUid, mBuffer);
                byte[] buf = req.marshall();
                // Every branch calls sendGCall with the full marshalled buffer from offset 0.
                mLoginMgr.sendGCall(mGid, buf, 0, buf.length);
            } else {
                PGCallBroScene req = new PGCallBroScene(mGid, mUid, mBuffer);
                byte[] buf = req.marshall();
                mLoginMgr.sendGCall(mGid, buf, 0, buf.length);
            }
        } else {
            if (mReliable) {
                PGCallBroSceneAllReli req = new PGCallBroSceneAllReli(mGid, mUid, mBuffer);
                byte[] buf = req.marshall();
                mLoginMgr.sendGCall(mGid, buf, 0, buf.length);
            } else {
                PGCallBroSceneAll req = new PGCallBroSceneAll(mGid, mUid, mBuffer);
                byte[] buf = req.marshall();
                mLoginMgr.sendGCall(mGid, buf, 0, buf.length);
            }
        }
    }

}
