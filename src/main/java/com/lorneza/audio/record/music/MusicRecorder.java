/*
 * Records from the default audio source straight into an AAC file in an MPEG-4 container with
 * MediaRecorder, allowing one session at a time. startRecording refuses while a session exists,
 * picks a bit rate from the quality and caps recording at ten minutes. stopRecording ends and
 * releases the session.
 */
package com.lorneza.audio.record.music;

import android.media.MediaRecorder;

import com.lorneza.audio.utils.AudioLog;

import java.io.IOException;

public class MusicRecorder {
	private MediaRecorder mRecorder = null;
	private String mFile = null;

	public boolean startRecording(String file, int quality) {
		if (mRecorder != null) {
			return false;
		}
		// Quality 1 maps to 30000 bps, quality 5 to 60000 bps, and 3 or any other value to 40000
		// bps.
		int rate = 40000;
		switch (quality) {
		case 1:
			rate = 30000;
			break;
		case 3:
			rate = 40000;
			break;
		case 5:
			rate = 60000;
			break;
		}

		mFile = file;
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		mRecorder.setOutputFile(file);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// The limit is 600000 ms, which is ten minutes.
		mRecorder.setMaxDuration(600 * 1000);
		mRecorder.setAudioEncodingBitRate(rate);

		try {
			mRecorder.prepare();
			mRecorder.start();
			return true;
		} catch (IOException e) {
			AudioLog.error("MusicRecorder.startRecord, ex=" + e.getMessage());
			mRecorder.release();
			mRecorder = null;
			return false;
		}
	}

	public boolean stopRecording() {
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
				mFile = null;
			}
			return true;
		} catch (Exception ex) {
			AudioLog.error("MusicRecorder.stopRecording, ex=" + ex.getMessage());
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
				mFile = null;
			}
			return true;
		}
	}

	public String getFile() {
		return mFile;
	}
}
