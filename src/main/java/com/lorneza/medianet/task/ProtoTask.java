/*
 * Defers protocol handling to the worker: run passes the stored uri, buffer and P2P flag to the
 * manager's proto handler. The buffer is kept by reference, not copied.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;

public class ProtoTask extends MNetTask{
	
	private MNetMgr mMgr = null;
	private int mUri = 0;
	private byte []mBuffer = null;
	private boolean mIsP2P = false;
	
	public ProtoTask(MNetMgr mgr, int uri, byte []buffer, boolean isP2P){
		super("ProtoTask");
		mMgr = mgr;
		mUri = uri;
		mBuffer = buffer;
		mIsP2P = isP2P;
	}
	
	public void run(){
		super.run();
		
		mMgr.getProtoHandler().onProto(mUri, mBuffer, mIsP2P);
	}
}
