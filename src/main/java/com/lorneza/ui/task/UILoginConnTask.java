/*
 * Logs a login connection event when run and does nothing else.
 */
package com.lorneza.ui.task;

import com.lorneza.protobase.ProtoLog;

public class UILoginConnTask implements Runnable {	
	@Override
	public void run() {
		ProtoLog.log("UILoginConnTask.run");
	}
}
