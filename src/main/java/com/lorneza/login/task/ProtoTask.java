/*
 * Defers one decoded payload: run hands its stamp, uri and raw buffer, unchanged, to onProto of
 * the login manager's proto handler.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;

public class ProtoTask extends BaseTask{

    private LoginMgr mLoginMgr = null;
    private long mStamp = 0;
    private int mUri = 0;
    private byte[] mBuffer = null;
    
    public ProtoTask(LoginMgr loginMgr, long stamp, int uri, byte[] buf) {
        
        super("ProtoTask");
        
        this.mLoginMgr = loginMgr;
        this.mStamp = stamp;
        this.mUri = uri;
        this.mBuffer = buf;
    }

    @Override
    public void run() {
        
        super.run();

        this.mLoginMgr.getProtoHandler().onProto(this.mStamp, this.mUri, this.mBuffer);
    }
    
}
