/*
 * Tells the big image viewer to refresh its pager with the given picture file path when that
 * viewer is the current view and its activity exists; in any other view nothing happens.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.ShowBigImageActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIUpdateBigPictureTask implements Runnable{
	private String mPicFile = null;
	public UIUpdateBigPictureTask(String filepath){
		this.mPicFile = filepath;
	}

	@Override
	public void run() {
		ProtoLog.log("UIUpdateBigPictureTask.run");
		int viewId = UIService.getInstance().getViewId();
		switch(viewId){
		case UIService.UI_VIEW_SHOW_BIG_IMAGE:
			{
				ShowBigImageActivity showBigImage = UIService.getInstance().getShowBigImageActivity();
				if(showBigImage != null){
					showBigImage.refreshViewPager(mPicFile);
				}
			}
			break;
		}

	}
}
