/*
 * Stores a result code in a public field; its run method has an empty body.
 */
package com.lorneza.ui.task;

public class UIMyNickUpdateTask implements Runnable {
	public int mRes = 0;
	
	public UIMyNickUpdateTask(int res) {
		mRes = res;
	}

	@Override
	public void run() {
		
	}
}
