/*
 * Passes a photo wall delete result code and its image info straight to ImageService when run; no
 * screen is touched.
 */
package com.lorneza.ui.task;

import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoImageInfo;

public class UIPhotoWallDeleteTask implements Runnable {
	private int mRes = 0;
    /**
     * This initial object is replaced by the constructor's info argument.
     */
    private ProtoImageInfo mInfo = new ProtoImageInfo();
	
	public UIPhotoWallDeleteTask(int res, ProtoImageInfo info) {
		mRes = res;
		mInfo = info;
	}

	@Override
	public void run() {
		ImageService.getInstance().onPhotoWallDelRes(mRes, mInfo);
	}
}
