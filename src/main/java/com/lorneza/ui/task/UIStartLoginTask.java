/*
 * Runnable whose run does nothing, so posting it has no effect.
 */
package com.lorneza.ui.task;

public class UIStartLoginTask implements Runnable {

	/**
	 * Constructor.
	 */
	public UIStartLoginTask() {

	}

	@Override
	public void run() {
	}	
}
