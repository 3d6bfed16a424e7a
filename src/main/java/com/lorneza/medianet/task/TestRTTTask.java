/*
 * Repeating RTT probe: while status is OKAY, each run sends a test through the request helper and
 * reposts this same instance 10 s later. Any other status ends the loop.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;
import com.lorneza.medianet.MNetStatus;
import com.lorneza.protobase.ProtoLog;

public class TestRTTTask extends MNetTask {
	
	private MNetMgr mMgr = null;
	
	public TestRTTTask(MNetMgr mgr) {
		super("TestRTTTask");
		mMgr = mgr;
	}
	
	public void run() {
		super.run();
		
		ProtoLog.log("TestRTTTask.run");
		
		if(mMgr.getStatus().getStatus() != MNetStatus.eStatus.OKAY){
			ProtoLog.log("TestRTTTask.run, no roler, do nothing.");
			return;
		}
		
		mMgr.getReqHelper().testRTT();
		
		mMgr.getWorker().post(this, 10*1000);
	}

}
