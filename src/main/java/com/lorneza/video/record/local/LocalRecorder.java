/*
 * Records camera video with audio straight to an MP4 file through the platform MediaRecorder,
 * writing to the path the listener supplies and previewing on the SDK's first surface. startRecord
 * opens and unlocks the camera, configures the recorder and starts it, and stopRecord stops and
 * releases the recorder, then releases the camera. Setup failures are reported through the
 * listener's onVideoInitError.
 */
package com.lorneza.video.record.local;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;

import com.lorneza.video.VideoSDK;
import com.lorneza.video.record.IVideoRecorder;
import com.lorneza.video.utils.VideoLog;

public class LocalRecorder implements IVideoRecorder {
	private VideoSDK mSDK = null;
	private VideoSDK.IVideoRecordListener mListner = null;
	private Camera mCamera = null;
	private MediaRecorder mRecorder = null;

	public LocalRecorder(VideoSDK sdk) {
		mSDK = sdk;
	}

	@Override
	public void startRecord(int width, int height, int orientation,
			VideoSDK.IVideoRecordListener listener) {
		mListner = listener;
		mCamera = Camera.open();
		// Camera.open returns null when the device has no back-facing camera; the listener then
		// gets reason 0 and no recorder is built.
		if (mCamera == null) {
			mListner.onVideoInitError(0);
		} else {
			mCamera.setDisplayOrientation(orientation);
			// The camera must be unlocked before MediaRecorder.setCamera can drive it; release in
			// stopRecord gives it back.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			int ver = Build.VERSION.SDK_INT;
			// API levels below 10 get H263 and later ones MPEG-4 simple profile.
			if (ver < 10) {
				mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
			} else {
				mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			}
			mRecorder.setOutputFile(listener.getVideoFileName());
			mRecorder.setVideoSize(width, height);

			mRecorder.setVideoFrameRate(10);
			mRecorder.setPreviewDisplay(mSDK.getSurface1().getHolder()
					.getSurface());
			mRecorder.setMaxDuration(60000); // max 60 seconds
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e) {
				// The recorder is released and cleared so stopRecord only logs for it; the opened
				// camera stays held until stopRecord releases it.
				mRecorder.release();
				mRecorder = null;
				mListner.onVideoInitError(VideoSDK.IVideoRecordListener.ERROR_RESON_OTHER);
			}
		}
	}

	@Override
	public void stopRecord() {
		if (mRecorder == null) {
			VideoLog.error("LocalRecorder.stopRecord, mRecorder==null.");
		} else {
			// A failed stop is only logged, and release still runs so the recorder is freed either
			// way.
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				VideoLog.error("LocalRecorder.stopRecord, stop failed.");
			}
			mRecorder.release();
			mRecorder = null;
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public int getDuration() {
		// Always 0, because this recorder keeps no timing.
		return 0;
	}

}
