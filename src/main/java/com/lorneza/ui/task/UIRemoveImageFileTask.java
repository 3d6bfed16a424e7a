/*
 * Runnable that passes a list of local image file names to ImageService.removeImages. The view id
 * is read only for the log line.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.UIService;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class UIRemoveImageFileTask implements Runnable {

	private ArrayList<String> mFileNames = null;

	public UIRemoveImageFileTask(String localFileName) {
		mFileNames = new ArrayList<String>();
		this.mFileNames.add(localFileName);
	}

	/**
	 * This keeps the caller's list itself rather than a copy, so changes made to it before run are
	 * seen.
	 */
	public UIRemoveImageFileTask(ArrayList<String> localFileNames) {
		this.mFileNames = localFileNames;
	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UIRemoveImageFileTask.run, viewId:" + view);
		ImageService.getInstance().removeImages(mFileNames);
	}
}
