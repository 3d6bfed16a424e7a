/*
 * Recorder contract: start with a size, an orientation and a frame listener, stop, and report the
 * duration.
 */
package com.lorneza.video.record;

import com.lorneza.video.VideoSDK;

public interface IVideoRecorder {

	public void startRecord(int width, int height, int oritation, VideoSDK.IVideoRecordListener listener);
	public void stopRecord();
	public int getDuration();
}
