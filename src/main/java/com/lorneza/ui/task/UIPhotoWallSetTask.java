/*
 * Handles the result of setting a photo wall image. When run, it passes the code and info to
 * ImageService.onPhotoWallSetRes first, then updates the current screen. The self-info screen
 * receives the code and info, and the self-setting screen re-reads the photo wall.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.SelfSettingActivity;
import com.lorneza.activity.UIService;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoImageInfo;

public class UIPhotoWallSetTask implements Runnable {
	private int mRes = 0;
	private ProtoImageInfo mInfo = new ProtoImageInfo();

	public UIPhotoWallSetTask(int res, ProtoImageInfo info) {
		mRes = res;
		mInfo = info;
		// The caller's info object is changed in place, because mInfo is the same reference; a
		// null argument throws here.
		mInfo.action = ProtoImageInfo.IMG_ACTION_SHOW;
	}

	@Override
	public void run() {
		ImageService.getInstance().onPhotoWallSetRes(mRes, mInfo);
		int view = UIService.getInstance().getViewId();
		switch (view) {
		case UIService.UI_VIEW_SELF_INFO: {
			SelfInfoActivity selfInfoActivity = UIService
					.getInstance().getSelfInfoActivity();
			if (selfInfoActivity != null)
				selfInfoActivity.photoWallSetRes(mRes, mInfo);
			break;
		}
		case UIService.UI_VIEW_SELF_SETTING:
			SelfSettingActivity selfSettingActivity = UIService.getInstance()
					.getSelfSettingActivity();
			if (selfSettingActivity != null) {
				// This uses the query-result callback, not a set-result one, so the screen does
				// not see mRes.
				selfSettingActivity.onPhotoWallQueryRes();
			}
			break;
		default:
			break;
		}
	}
}
