/*
 * Record listener that only hands back the output file name given at construction, while init
 * errors, recorded frames and preview sizes are ignored.
 */
package com.lorneza.video.record.local;

import com.lorneza.video.VideoSDK;

public class LocalRecordListener implements VideoSDK.IVideoRecordListener {

	private String mFilename = null;

	public LocalRecordListener(String filename) {
		mFilename = filename;
	}

	@Override
	public void onVideoInitError(int reson) {
	}

	@Override
	public void onVideoRecordFrame(long stamp, byte[] buf, int offset, int len,
			int frameType) {
	}

	@Override
	public String getVideoFileName() {
		return mFilename;
	}

	@Override
	public void onVideoPreviewSize(int width, int height) {
	}

}
