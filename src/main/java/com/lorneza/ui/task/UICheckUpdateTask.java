/*
 * Runs UpdateService's checkUpdate, passing on the popup flag given at construction.
 */
package com.lorneza.ui.task;

import com.lorneza.update.UpdateService;

public class UICheckUpdateTask implements Runnable{
	private boolean mPopup = false;
	public UICheckUpdateTask(boolean popup){
		mPopup = popup;
	}
	@Override
	public void run() {
		UpdateService.getInstance().checkUpdate(mPopup);
	}

}
