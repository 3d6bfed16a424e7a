/*
 * Runnable that asks LoginService.queryGList for the group list, passing the force flag fixed at
 * construction.
 */
package com.lorneza.group.task;

import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;

public class QueryGroupListTask implements Runnable {
	private boolean mIsForce = false;
	
	public QueryGroupListTask(boolean isForce) {
		mIsForce = isForce;
	}

	public void run() {
		ProtoLog.log("QueryGroupListTask.run");
		LoginService.getInstance().queryGList(mIsForce);
	}

}
