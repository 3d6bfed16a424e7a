/*
 * Logs a login disconnection event when run and does nothing else.
 */
package com.lorneza.ui.task;

import com.lorneza.protobase.ProtoLog;

public class UILoginDisconnTask implements Runnable {	
	@Override
	public void run() {
		ProtoLog.log("UILoginDisconnTask.run");
	}
}
